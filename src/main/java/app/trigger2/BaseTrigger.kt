package app.trigger2

import android.content.Intent
import app.trigger.TriggerDataSource

/**
 * Base of the trigger data sources: names its kind and the trigger states it serves, and tells its
 * listener when its state changed.
 */
abstract class BaseTrigger : TriggerDataSource {
    abstract val triggerType: LocationTrigger

    abstract val triggerStates: List<TriggerState>

    /**
     * Null until the code checking the triggers sets it.
     */
    override var listener: TriggerDataSource.Callback? = null

    /** The state settled after a change: the triggers reading this source are checked again. */
    open fun onNetworkStabilised() {
        notifyStateUpdated()
    }

    /** A broadcast this source listens to came: by default its triggers are checked again. */
    open fun onBroadcast(intent: Intent) {
        notifyStateUpdated()
    }

    fun notifyStateUpdated() {
        // Without a listener the update is dropped.
        listener?.onStateUpdated(this)
    }
}
