/*
 * Declares the battery-state trigger type with its low and OK states. It only holds the
 * application context and adds no logic of its own.
 */
package app.device

import android.app.Application
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState

class BatteryStateTrigger(val context: Application) : BaseTrigger() {
    override val triggerType: LocationTrigger =
        LocationTrigger.BATTERY_STATE_TRIGGER
    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.BATTERY_LOW,
            TriggerState.BATTERY_OK
        )
}
