/*
 * Turns connection changes into trigger notifications through an event scheduler. Setting listener
 * subscribes this object to the connection repository, and setting it to null unsubscribes it.
 * Each connection change posts a connectivity-change event to the scheduler. The init block
 * registers this object as the scheduler's connectivity-change task, and onNetworkEvent, its
 * NetworkEventListener callback, notifies the state update.
 */
package app.trigger2

import app.config.DeviceConnection
import app.device.ConnectionRepository
import app.trigger.TriggerDataSource.Callback
import net.alletec.EventScheduler
import net.alletec.NetworkEventListener
import net.alletec.MapViewState
import task.stats.ConnectionStateMonitor
import task.stats.NetworkStateRepository

class NetworkConnectionTrigger(
            private val connectionRepository: ConnectionRepository,
            networkStateRepository: NetworkStateRepository,
            private val networkEventStabiliser: EventScheduler):
     BaseTrigger(), ConnectionStateMonitor.Listener, NetworkEventListener{

    override var listener: Callback? = null
    set(value){
        // The field is stored before subscribing, so a connection callback arriving during
        // addListener already sees the new listener.
        field = value
        // Null unsubscribes; any non-null value, even the same callback assigned again, calls
        // addListener again.
        if (value == null){
            connectionRepository.removeListener(this)
        }else{
            connectionRepository.addListener(this)
        }
    }

    override fun onConnectionChanged2(connection: DeviceConnection) {
        "onConnectionChanged() called with: connection = $connection"
        networkEventStabiliser.onEvent(MapViewState.CONNECTIVITY_CHANGE_UPDATED)
    }

    override fun onNetworkEvent() {
        notifyStateUpdated()
    }

    override var triggerType: LocationTrigger = LocationTrigger.CONNECTION_CHANGED_TRIGGER

    override val triggerStates = listOf(TriggerState.CONNECTION_CHANGED)

    init{
        networkEventStabiliser.connectivityChangeTask = this //We are triggered by this event, so set the listener
    }

}
