package app.schedule

/**
 * When a task runs: first at [timeAdded] + [initialDelay], then every [repeatPeriod] for
 * [repeatCount] runs (-1: without end).
 */
data class TaskSchedule(
    val scheduleType: String = "ROLLING_WINDOW",
    val timeAdded: Long = 0L,
    val initialDelay: Long = 0L,
    val repeatPeriod: Long = 0L,
    val repeatCount: Int = -1,
    val currentExecutionTime: Long = 0L,
    val lastExecutionTime: Long = 0L,
    val spacingDelay: Long = 0L,
    val backoffDelay: Long = 0L,
    val executionCount: Int = 0,
    val isBackoffEnabled: Boolean = false,
    val rescheduleOnReboot: Boolean = false,
    val isEventBased: Boolean = false,
) {
    /** Time of the first run. */
    val startTime: Long
        get() = timeAdded + initialDelay

    /** Time of the next run: the first run plus one period per run already made. */
    val scheduledTime: Long
        get() = startTime + executionCount * repeatPeriod

    /**
     * Both keep every time and period at 0, so startTime and scheduledTime are 0 and the run is
     * due at once. For comparison, timeAdded 1000, initialDelay 500 and repeatPeriod 60000 after 2
     * runs give 121500.
     */
    companion object {
        /** A run the engine's own commands ask for, due at once. */
        val DEFAULT = TaskSchedule()

        /** A run the user starts, due at once. */
        val MANUAL = TaskSchedule(scheduleType = "MANUAL")
    }
}
