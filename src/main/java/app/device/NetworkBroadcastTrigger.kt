/*
 * Network trigger driven by the system connectivity-change broadcast. Assigning a non-null
 * listener registers the receiver with the context, and assigning null unregisters it. Each
 * CONNECTIVITY_ACTION broadcast is passed to the event scheduler as CONNECTIVITY_STATE_UPDATED.
 * The parent class has installed itself as that scheduler's connectivity task.
 */
package app.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.trigger.TriggerDataSource
import net.alletec.EventScheduler
import net.alletec.MapViewState
import task.stats.NetworkStateRepository

class NetworkBroadcastTrigger(
    networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: EventScheduler,
    private val context : Context,
) : NetworkStateTrigger(networkStateRepository, networkEventStabiliser) {
    private val intentFilter : IntentFilter = IntentFilter().apply {
        addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    }

    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    handleConnectivityAction(intent)
                }
                else -> {
                    "Unknown intent action - ${intent?.action}"
                }
            }
        }

    }

    /**
     * Registration follows every assignment. Null should only be assigned after a non-null value,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value

            if (value == null) {
                context.unregisterReceiver(receiver)
            } else {
                context.registerReceiver(receiver, intentFilter)
            }
        }

    //get whether there is connectivity or not

    private fun handleConnectivityAction(intent: Intent) {
        // A missing EXTRA_NO_CONNECTIVITY extra reads as false, so hasConnection comes out true.
        val hasConnection = !(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        "handleConnectivityAction() called with: hasConnection = $hasConnection"
        // Only the event type goes to the scheduler; the connection state is not passed on.
        networkEventStabiliser.onEvent(MapViewState.CONNECTIVITY_STATE_UPDATED)
    }


}
