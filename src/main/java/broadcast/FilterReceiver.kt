package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.receiver.ReceiverType

/**
 * A receiver of one [ReceiverType]: it supplies the filter of that type's actions and hands each
 * broadcast it gets to [onBroadcast].
 */
class FilterReceiver(
    val receiverType: ReceiverType,
    private val onBroadcast: (Intent) -> Unit,
) : BroadcastReceiver() {

    /**
     * Builds a fresh filter on each call, holding every action of the receiver type.
     */
    fun intentFilter(): IntentFilter = IntentFilter().apply {
        receiverType.actions.forEach { addAction(it) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Every broadcast goes on to the callback; nothing is filtered here.
        onBroadcast(intent)
    }
}
