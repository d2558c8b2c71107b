package task.stats

import android.content.BroadcastReceiver
import app.receiver.ReceiverType

/**
 * The broadcast receivers registered for triggers, at most one per [ReceiverType].
 */
interface BroadcastReceiverRepository {
    fun register(receiverType: ReceiverType, receiver: BroadcastReceiver)

    fun unregister(receiverType: ReceiverType)

    /**
     * Null when no receiver is registered for that type.
     */
    fun getReceiver(receiverType: ReceiverType): BroadcastReceiver?
}
