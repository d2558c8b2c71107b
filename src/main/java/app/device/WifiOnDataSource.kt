package app.device

import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import net.alletec.EventScheduler
import net.alletec.NetworkEventListener
import task.stats.NetworkStateRepository

/**
 * Source of the Wi-Fi on and off triggers: reads whether the Wi-Fi radio is enabled, and tells its
 * listener once a Wi-Fi on/off change has settled.
 */
class WifiOnDataSource(
    val wifiStateRepository: NetworkStateRepository,
    eventScheduler: EventScheduler
) : BaseTrigger(), NetworkEventListener {

    init {
        // This source has no network listener of its own. Its updates come only from the scheduler
        // calling onNetworkEvent.
        eventScheduler.wifiOnOffTask = this
    }

    override val triggerType: LocationTrigger = LocationTrigger.WIFI_ON_OFF_TRIGGER

    override val triggerStates: List<TriggerState> = listOf(TriggerState.WIFI_ON, TriggerState.WIFI_OFF)

    override fun onNetworkEvent() {
        notifyStateUpdated()
    }
}
