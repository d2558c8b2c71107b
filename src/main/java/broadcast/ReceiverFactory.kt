package broadcast

import android.content.Intent
import app.receiver.ReceiverType

/**
 * Makes the receiver of each [ReceiverType]; every broadcast they get goes to [listener].
 */
class ReceiverFactory {

    /** Told of each broadcast a receiver made here gets. */
    fun interface Listener {
        fun onBroadcast(receiverType: ReceiverType, intent: Intent)
    }

    var listener: Listener? = null

    /**
     * The listener is read on each broadcast, so one set later still gets them; while it is null
     * they are dropped.
     */
    fun create(receiverType: ReceiverType): FilterReceiver =
        FilterReceiver(receiverType) { intent -> listener?.onBroadcast(receiverType, intent) }
}
