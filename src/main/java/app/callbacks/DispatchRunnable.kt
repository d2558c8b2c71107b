/*
 * Runs one of four deferred callbacks picked by variant, casting target and argument to the types
 * that branch expects. Variant 0 passes a pair's two fields on through target, 1 reports an
 * exception to a listener's queue, 2 hands a task result to a watcher, and any other value checks
 * a device location.
 */
package app.callbacks

import android.util.Pair
import ab.LocationProviderSource
import d4.TaskWatcher
import app.config.DeviceLocation
import app.tasks2.TaskQueue
import app.scheduling.MediaSource
import k2.TaskResult

/**
 * If variant does not match the runtime types of target and argument, run throws
 * ClassCastException.
 */
class DispatchRunnable(val variant: Int, val target: Any, val argument: Any?) : Runnable {
    override fun run() {
        when (variant) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (target as com.google.android.exoplayer2.t_2.a_2).`this$0`.h.f0((argument as Pair<Int?, MediaSource.PeriodId?>).first, argument.second)
            }
            1 -> {
                (target as TaskQueue.Listener).queue.onError(argument as Exception)
            }
            2 -> {
                target as TaskWatcher.Listener
                argument as TaskResult
                // Takes the result's monitor so its latest state is visible before it is handed on.
                synchronized(argument) {}
                target.watcher.onResult(argument)
            }
            else -> {
                target as DeviceLocation
                argument as LocationProviderSource
                // Staleness is reported when target has no location, or when its location is not
                // near the argument's location under the current location config.
                if (!target.hasLocation() || !target.isNear(argument.location, argument.configRepository.getConfig().locationConfig)) {
                    argument.locationListener?.onLocationStale()
                }
            }
        }
    }
}
