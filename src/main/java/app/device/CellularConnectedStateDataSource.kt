package app.device

import android.net.Network
import android.net.NetworkCapabilities
import app.trigger.TriggerDataSource
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import net.alletec.EventScheduler
import net.alletec.MapViewState
import net.alletec.NetworkEventListener
import task.stats.NetworkStateRepository

/**
 * Source of the cellular connected and disconnected triggers: reads the cellular connection state,
 * hears of network capability changes while it has a listener, and tells the listener once they
 * have settled.
 */
class CellularConnectedStateDataSource(
    val connectionRepository: NetworkStateRepository,
    private val eventScheduler: EventScheduler
) : BaseTrigger(), NetworkEventListener, NetworkStateRepository.NetworkListener {

    init {
        // Registers itself as the scheduler's cellular task; the scheduler later calls
        // onNetworkEvent.
        eventScheduler.cellularConnectedTask = this
    }

    override val triggerType: LocationTrigger = LocationTrigger.CELLULAR_CONNECTED_TRIGGER

    override val triggerStates: List<TriggerState> =
        listOf(TriggerState.CELLULAR_CONNECTED, TriggerState.CELLULAR_DISCONNECTED)

    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            if (value == null) {
                // The source hears of network changes only while it has a listener.
                connectionRepository.removeNetworkListener(this)
            } else {
                connectionRepository.addNetworkListener(this)
            }
        }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // This only queues an event. The listener is told through onNetworkEvent, once the
        // scheduler has let the burst settle.
        eventScheduler.onEvent(MapViewState.CELLULAR_CONNECTED_STATE_UPDATED)
    }

    override fun onNetworkEvent() {
        notifyStateUpdated()
    }
}
