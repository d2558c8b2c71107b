package app.jobs

import base.BaseJob
import ids.JobIdFactory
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

    var schedulerInfo: SchedulerInfoResult? = null
    private val jobName = TestType.SCHEDULER_INFO.name

    override fun runTask(
        taskId: Long,
        inputJobName: String,
        owner: String,
        jobStartedAutomatically: Boolean
    ) {
        super.runTask(taskId, inputJobName, owner, jobStartedAutomatically)
        val schedulerInfoJobId = abs(Random.nextLong())

        val finishedAt = System.currentTimeMillis()
        val reportId = sharedJobDataRepository.getReportId(taskId)

        schedulerInfo =
            SchedulerInfoResult(schedulerInfoJobId,
                taskId,
                finishedAt,
                inputJobName,
                jobName,
                owner,
                reportId
            )

        finish(inputJobName, taskId)

        eventListener?.onFinish(jobName, schedulerInfo)

    }

    override fun getName(): String {
        return jobName
    }

}
