package task.stats

import app.config2.Task

/**
 * The tasks the engine currently has, and when the latest of them last ran.
 */
interface TaskRepository {
    fun getAllTasks(): List<Task>

    /**
     * Covers only the tasks currently held.
     */
    fun getMostRecentRunTime(): Long
}
