/*
 * Implements three callback interfaces in one class and casts target to whatever type each method
 * needs. invoke chooses between two listener-set events by variant, onSuccess passes a location
 * task's outcome to an owner's callback, and then loads two sources and joins them into one task.
 */
package app.callbacks

import android.location.Location
import c4.ListenerSet
import com.google.android.exoplayer2.analytics.AnalyticsListener
import e8.LocationTaskPair
import h5.OnSuccessListener
import h5.SuccessContinuation
import h5.Task
import h5.Tasks
import i2.CombinedTaskContinuation
import vc.LocationTaskOwner

class LocationTaskListener(val target: Any, val variant: Int) : ListenerSet.Event<Any>, OnSuccessListener<Task<Any>>, SuccessContinuation {

    /**
     * Variant 0 passes playback state and playWhenReady from a TaskHolderBase, and any other
     * variant reports a processed seek for the given event time.
     */
    override fun invoke(listener: Any) {
        when (variant) {
            0 -> {
                (target as TaskHolderBase).let { holder ->
                    (listener as com.google.android.exoplayer2.x_2.b_2).l0(holder.playbackState, holder.playWhenReady)
                }
            }
            else -> {
                (target as AnalyticsListener.EventTime).let { holder ->
                    (listener as AnalyticsListener).onSeekProcessed(holder)
                }
            }
        }
    }

    override fun onSuccess(value: Task<Any>) {
        target as LocationTaskOwner
        // A successful task delivers its result as a nullable Location, and a failed one calls
        // onLocationFailure. With a null callback, neither outcome is delivered.
        if (value.isSuccessful()) {
            target.callback?.onLocation(value.getResult() as Location?)
        } else {
            target.callback?.run {
                value.getException()?.message
                onLocationFailure()
            }
        }
    }

    override fun then(p1: Any?) : Task<Any> {
        p1 as Void?
        target as LocationTaskPair
        // Both loads start before the join. After whenAll completes, CombinedTaskContinuation gets
        // both tasks and runs on target's executor.
        val taskFirst = target.firstSource.load()
        val taskSecond = target.secondSource.load()
        return Tasks.whenAll(taskFirst, taskSecond).continueWithTask(target.executor, CombinedTaskContinuation(target, taskFirst, taskSecond))
    }
}
