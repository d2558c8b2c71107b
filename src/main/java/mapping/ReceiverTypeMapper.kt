/*
 * Chooses the broadcast receiver kind that reports a trigger state.
 */
package mapping

import app.receiver.ReceiverType
import app.trigger2.TriggerState

/**
 * Which broadcast feeds a trigger; null for triggers whose data source listens by other means.
 */
class ReceiverTypeMapper {
    /**
     * Both states of a pair share one receiver, e.g. SCREEN_ON and SCREEN_OFF both give
     * SCREEN_STATE, and all four location states give LOCATION_SETTINGS; any state not listed
     * gives null.
     */
    fun map(triggerState: TriggerState): ReceiverType? = when (triggerState) {
        TriggerState.SCREEN_ON, TriggerState.SCREEN_OFF -> ReceiverType.SCREEN_STATE
        TriggerState.POWER_CONNECTED, TriggerState.POWER_DISCONNECTED -> ReceiverType.POWER_STATE
        TriggerState.BATTERY_LOW, TriggerState.BATTERY_OK -> ReceiverType.BATTERY_STATE
        TriggerState.DEVICE_SHUTDOWN -> ReceiverType.DEVICE_SHUTDOWN
        TriggerState.WIFI_ON, TriggerState.WIFI_OFF -> ReceiverType.WIFI_STATE
        TriggerState.ON_CALL, TriggerState.NOT_ON_CALL -> ReceiverType.PHONE_STATE
        TriggerState.LOCATION_ENABLED_MANDATORY, TriggerState.LOCATION_ENABLED_OPTIONAL,
        TriggerState.LOCATION_DISABLED_MANDATORY, TriggerState.LOCATION_DISABLED_OPTIONAL -> ReceiverType.LOCATION_SETTINGS
        else -> null
    }
}
