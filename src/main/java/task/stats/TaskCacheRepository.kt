package task.stats

import app.config2.Task

/**
 * The tasks the engine completed lately, by id and name.
 */
interface TaskCacheRepository {
    fun addTask(task: Task)

    fun clear()

    /**
     * Matches by id only.
     */
    fun containsTask(id: Long): Boolean
}
