package task.stats

import job.JobResult

/**
 * The job results the engine has stored and not yet sent.
 */
interface TaskResultsRepository {
    /**
     * The Int return gives the caller a count back.
     */
    fun deleteResults(resultIds: ArrayList<Long>): Int

    fun getResultIdsForTask(taskName: String): List<Long>

    fun hasTaskResult(taskName: String, taskId: Long): Boolean

    fun insertResult(result: JobResult): Long

    fun getTaskNames(): List<String>

    fun getTaskIds(taskName: String): List<Long>

    /**
     * Number lets Int or Long ids be passed.
     */
    fun getResultsForTaskIds(taskIds: List<Number>): ArrayList<JobResult>

    /**
     * An age in milliseconds, not a timestamp.
     */
    fun deleteResultsOlderThan(maxAgeMillis: Long): Int
}
