/*
 * Common base for the network triggers, with connected and disconnected states. Its constructor
 * installs the trigger as the scheduler's connectivityStateTask, and onNetworkEvent turns each
 * scheduler callback into notifyStateUpdated.
 */
package app.device

import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import net.alletec.EventScheduler
import net.alletec.NetworkEventListener
import task.stats.NetworkStateRepository

abstract class NetworkStateTrigger(
    val networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: EventScheduler
) : BaseTrigger(), NetworkEventListener {

    /**
     * When several triggers are built with the same scheduler, the last one replaces any earlier
     * one.
     */
    init {
        networkEventStabiliser.connectivityStateTask = this
    }

    override val triggerType: LocationTrigger = LocationTrigger.NETWORK_CONNECTED_TRIGGER
    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.NETWORK_CONNECTED,
            TriggerState.NETWORK_DISCONNECTED
        )

    override fun onNetworkEvent() {
        notifyStateUpdated()
    }

}
