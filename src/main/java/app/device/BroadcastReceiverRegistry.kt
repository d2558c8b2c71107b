/*
 * Keeps at most one broadcast receiver per receiver type in a map, and every read and write in
 * these methods locks on that map.
 */
package app.device

import app.receiver.ReceiverType
import android.content.BroadcastReceiver
import task.stats.BroadcastReceiverRepository

class BroadcastReceiverRegistry : BroadcastReceiverRepository {
    val receivers = HashMap<ReceiverType, BroadcastReceiver>()

    override fun register(
        receiverType: ReceiverType,
        receiver: BroadcastReceiver
    ) {
        synchronized(receivers) {
            // Registering a type again replaces the receiver stored earlier.
            receivers[receiverType] = receiver
        }
    }

    override fun unregister(receiverType: ReceiverType) {
        synchronized(receivers) {
            receivers.remove(receiverType)
        }
    }

    /**
     * Returns null when no receiver is stored for the type.
     */
    override fun getReceiver(receiverType: ReceiverType) = synchronized(receivers) {
        receivers[receiverType]
    }
}
