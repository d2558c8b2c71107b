package task.stats

import android.os.SystemClock

/**
 * The engine's clock: wall-clock time for schedules and results, elapsed time for intervals.
 */
open class DateTimeRepository {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Counts from boot including sleep, and does not jump when the wall clock is set.
     */
    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
