/*
 * Sends listener events chosen by variant, and tells a remote config callback when a task
 * completes.
 */
package app.callbacks

import c4.ListenerSet
import h5.OnSuccessListener
import h5.Task
import app.scheduling.Scheduler
import app.remoteconfig.RemoteConfigCallback

class TaskCallbackListener(val target: Any?, val variant: Int) : ListenerSet.Event<Any>, Scheduler.ScheduleCallback, OnSuccessListener<Task<Any>> {

    /**
     * Variant 0 passes a field of target to the listener, and any other variant passes a
     * TaskHolderBase's playback state.
     */
    override fun invoke(listener: Any) {
        when (variant) {
            0 -> {
                target as com.google.android.exoplayer2.k_2
                (listener as com.google.android.exoplayer2.x_2.b_2).r0(target.Q)
            }
            else -> {
                target as TaskHolderBase
                (listener as com.google.android.exoplayer2.x_2.b_2).L(target.playbackState)
            }
        }
    }

    /**
     * The outcome changes nothing: onComplete runs whether the task succeeded or failed, and a
     * null target skips it.
     */
    override fun onSuccess(value: Task<Any>) {
        target as RemoteConfigCallback?
        value.isSuccessful()
        target?.run { onComplete() }
    }
}
