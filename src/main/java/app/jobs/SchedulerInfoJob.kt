/*
 * Builds a scheduler-info result each time the job starts and hands it on. start first runs the
 * base start, then builds a result from a random id, the current time, the job names, the owner
 * and a value the shared job data repository holds for the task. It stores that result in
 * schedulerInfo, calls onFinish, and only then notifies any event listener.
 */
package app.jobs

import job.BaseJob
import common.JobIdFactory
import kotlin.math.abs
import kotlin.random.Random
import results.SchedulerInfoResult
import task.stats.DateTimeRepository
import task.stats.SharedJobDataRepository

class SchedulerInfoJob (
    jobIdFactory: JobIdFactory,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val dateTimeRepository: DateTimeRepository
) : BaseJob(jobIdFactory) {

    /**
     * Stays null until start runs; after that it holds the most recently built result.
     */
    var schedulerInfo: SchedulerInfoResult? = null
    private val jobName = TestType.SCHEDULER_INFO.name

    override fun start(
        taskId: Long,
        inputJobName: String,
        owner: String,
        jobStartedAutomatically: Boolean
    ) {
        super.start(taskId, inputJobName, owner, jobStartedAutomatically)
        val schedulerInfoJobId = abs(Random.nextLong())

        val finishedAt = System.currentTimeMillis()
        // The value passed as the result's report id is the repository's trigger type for this
        // task.
        val reportId = sharedJobDataRepository.getTriggerType(taskId)

        schedulerInfo =
            SchedulerInfoResult(schedulerInfoJobId,
                taskId,
                finishedAt,
                inputJobName,
                jobName,
                owner,
                reportId
            )

        onFinish(inputJobName, taskId)

        // The safe call means that with no listener set, no notification goes out and the result
        // is reachable only through schedulerInfo.
        eventListener?.onJobFinished(jobName, schedulerInfo)

    }

    override fun jobName(): String {
        return jobName
    }

}
