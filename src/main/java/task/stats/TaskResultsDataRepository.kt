/*
 * Stores and reads job results in a job results table through a data source, converting between
 * JobResult and JobResultEntity with the mapper. Every method holds the dataSource monitor for the
 * whole call, so calls made through this class on one data source instance run one at a time.
 * Lookups pass a list of column names paired with a list of values.
 */
package task.stats

import app.datasource.JobResultsDataSource
import entity.JobResultEntity
import app.convert2.DataMapper
import job.JobResult
import scheduler.converters.ResultMapperFactory
import app.table.JobResultsTasksTable

class TaskResultsDataRepository constructor(
    private val dataSource: JobResultsDataSource,
    mapper: ResultMapperFactory,
    private val jobResultsTasksTable: JobResultsTasksTable<JobResultEntity>,
    private val dateTimeRepository: DateTimeRepository
) : TaskResultsRepository {

    /**
     * map turns a stored entity into a JobResult, and reverse goes the other way. A null from
     * either one causes the item to be dropped.
     */
    private val mapper: DataMapper<JobResultEntity, JobResult> = mapper

    override fun deleteResults(resultIds: ArrayList<Long>): Int {
        synchronized(dataSource) {
            val total = dataSource.deleteByIds(jobResultsTasksTable, resultIds)
            return total
        }
    }

    override fun getResultIdsForTask(taskName: String): List<Long> {
        synchronized(dataSource) {
            return dataSource.queryByColumns(
                jobResultsTasksTable,
                listOf("task_name"),
                listOf(taskName)
            ).map { it.id }
        }
    }

    /**
     * True when at least one row matches both the task id and the task name.
     */
    override fun hasTaskResult(taskName: String, taskId: Long): Boolean {
        synchronized(dataSource) {
            val results = dataSource.queryByColumns(
                jobResultsTasksTable,
                listOf("task_id", "task_name"),
                listOf(taskId.toString(), taskName)
            )
            return results.isNotEmpty()
        }
    }

    override fun insertResult(result: JobResult): Long {
        synchronized(dataSource) {
            // If reverse yields null, nothing is inserted and -1 is returned. Otherwise the
            // constant 1 is returned after the insert, whatever insert itself yields.
            val insertedId = mapper.reverse(result)?.let { resultEntity ->
                val values = jobResultsTasksTable.toContentValues(resultEntity)
                dataSource.insert(jobResultsTasksTable, values)
                1L
            } ?: -1L

            return insertedId
        }
    }

    override fun getTaskNames(): List<String> {
        synchronized(dataSource) {
            val tasks = dataSource.queryTaskNames(jobResultsTasksTable)
            return tasks
        }
    }

    override fun getTaskIds(taskName: String): List<Long> {
        synchronized(dataSource) {
            return dataSource.queryTaskIds(jobResultsTasksTable, listOf("task_name"), listOf(taskName)).map { it.toLong() }
        }
    }

    override fun getResultsForTaskIds(taskIds: List<Number>): ArrayList<JobResult> {
        synchronized(dataSource) {
            // Each id adds one "task_id" column paired with its value, so the ids 3 and 7 give the
            // columns [task_id, task_id] and the values ["3", "7"]. Ids are converted with toLong,
            // so 3.9 becomes "3".
            val results = dataSource.queryByColumns(
                jobResultsTasksTable,
                taskIds.map {
                    "task_id"
                },
                taskIds.map {
                    it.toLong().toString()
                }
            )

            // Rows that the mapper cannot convert are skipped instead of failing the call.
            return ArrayList(results.mapNotNull { mapper.map(it) })
        }
    }

    override fun deleteResultsOlderThan(maxAgeMillis: Long): Int {
        synchronized(dataSource) {
            // The cutoff is now minus maxAge. For example, 10,000,000 minus 3,600,000 gives
            // 6,400,000, and trimOlderThan receives that value.
            val newerThan = dateTimeRepository.currentTimeMillis() - maxAgeMillis
            return dataSource.trimOlderThan(jobResultsTasksTable, newerThan)
        }
    }
}
