package app.trigger2

import app.config.DeviceConnection
import app.device.ConnectionRepository
import app.trigger.Trigger.Callback
import net.alletec.EventScheduler
import net.alletec.NetworkEventListener
import net.alletec.ProbeEvent
import task.stats.ConnectionStateMonitor
import task.stats.NetworkStateRepository

class NetworkConnectionTrigger(
            private val connectionRepository: ConnectionRepository,
            networkStateRepository: NetworkStateRepository,
            private val networkEventStabiliser: EventScheduler):
     BaseTrigger(), ConnectionStateMonitor.Listener, NetworkEventListener{

    override var callback: Callback? = null
    set(value){
        field = value
        if (value == null){
            connectionRepository.removeListener(this)
        }else{
            connectionRepository.addListener(this)
        }
    }

    override fun onConnectionChanged2(connection: DeviceConnection) {
        "onConnectionChanged() called with: connection = $connection"
        // Changes go through the scheduler first; it calls back onNetworkEvent, so notification
        // does not happen inline.
        networkEventStabiliser.schedule(ProbeEvent.CONNECTIVITY_CHANGE_UPDATED)
    }

    override fun onNetworkEvent() {
        notifyTriggered()
    }

    override var triggerType: LocationFlushSource = LocationFlushSource.CONNECTION_CHANGED_TRIGGER

    override val types = listOf(TriggerState.CONNECTION_CHANGED)

    init{
        // Without this the scheduled events would never reach notifyTriggered.
        networkEventStabiliser.listener = this //We are triggered by this event, so set the listener
    }

}
