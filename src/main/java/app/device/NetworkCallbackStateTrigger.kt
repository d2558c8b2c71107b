/*
 * Network trigger fed by a NetworkCallbackMonitor instead of a broadcast receiver. It subscribes
 * itself to the monitor while a listener is set and unsubscribes when the listener is cleared.
 * Each availability change goes to the event scheduler as CONNECTIVITY_STATE_UPDATED, whatever
 * isConnected is.
 */
package app.device

import app.trigger.TriggerDataSource
import net.alletec.EventScheduler
import net.alletec.MapViewState
import net.alletec.NetworkCallbackMonitor
import task.stats.NetworkStateRepository

class NetworkCallbackStateTrigger(
    networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: EventScheduler,
    private val networkCallbackMonitor: NetworkCallbackMonitor
) : NetworkStateTrigger(networkStateRepository, networkEventStabiliser),

    NetworkStateRepository.NetworkStateListener {

    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            if (value == null) {
                networkCallbackMonitor.removeStateListener(this)
            } else {
                networkCallbackMonitor.addStateListener(this)
            }
        }

    override fun onAvailabilityChanged(isConnected: Boolean) {
        "onNetworkConnectivityChanged() called with: isConnected = $isConnected"
        networkEventStabiliser.onEvent(MapViewState.CONNECTIVITY_STATE_UPDATED)
    }


}
