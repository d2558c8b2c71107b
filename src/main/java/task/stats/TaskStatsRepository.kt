package task.stats

import app.config2.Task
import taskstats.TaskStatsRecord

/**
 * The stored runs of tasks, for [TaskUsageCalculator].
 */
interface TaskStatsRepository {
    /**
     * Returns the runs of this task only.
     */
    fun getTaskStats(task: Task): List<TaskStatsRecord>

    fun getAllTaskStats(): List<TaskStatsRecord>
}
