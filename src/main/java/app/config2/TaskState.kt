package app.config2

/**
 * Where a task is in its life: waiting to run, running, stopped, or failed.
 */
enum class TaskState {
    READY,
    STARTED,
    STOPPED,
    /**
     * Set both by stop(true) and by any job failure.
     */
    ERROR,
}
