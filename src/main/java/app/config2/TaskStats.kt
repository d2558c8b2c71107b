package app.config2

import task.stats.DateTimeRepository

/**
 * One run of a task as counted for its statistics: whether it retries a failed run, whether the
 * user started it, and when it started.
 */
class TaskStats(
    val taskName: String,
    val isRetry: Boolean,
    val isManual: Boolean,
    private val dateTimeRepository: DateTimeRepository,
) {
    /**
     * Stays 0 until start() is called; only this class sets it.
     */
    var startTime: Long = 0L
        private set

    fun start() {
        startTime = dateTimeRepository.currentTimeMillis()
    }

    /** Makes the statistics of each run of a task. */
    class Factory(private val dateTimeRepository: DateTimeRepository) {
        /**
         * Every run's statistics read time from the one DateTimeRepository the factory holds.
         */
        fun create(taskName: String, isRetry: Boolean, isManual: Boolean): TaskStats =
            TaskStats(taskName, isRetry, isManual, dateTimeRepository)
    }
}
