package app.config2

import app.config.DeviceLocation
import app.schedule.TaskSchedule
import app.trigger.TriggerBase
import job.BaseJob
import job.JobResult
import task.stats.DateTimeRepository
import task.stats.TaskResultsRepository

/**
 * A named set of jobs run together on a schedule. While running it listens to its jobs, stores
 * their results in [jobResultRepository] and tells [listener] how the run goes; the run ends when every job has finished or one failed.
 */
class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    @Volatile var schedule: TaskSchedule,
    val jobs: List<BaseJob>,
    val executeTriggers: List<TriggerBase> = emptyList(),
    val interruptionTriggers: List<TriggerBase> = emptyList(),
    val isManualExecution: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val crossTaskDelayGroups: List<String> = emptyList(),
    val priority: Int = 0,
    val ssidRegex: String? = null,
    val taskStatsFactory: TaskStats.Factory = TaskStats.Factory(DateTimeRepository()),
    val jobResultRepository: TaskResultsRepository? = null,
) : BaseJob.EventListener {

    /** A run retries when the run before it failed. */
    class RetryPolicy {
        @Volatile
        var lastRunFailed = false

        fun shouldRetry(): Boolean = lastRunFailed
    }

    /** Told when a task run starts, when each of its jobs ends, and when the run ends. */
    interface Listener {
        fun onTaskStarted(taskName: String, task: Task)

        /** A job's result so far, while it runs. */
        fun onJobProgress(task: Task, jobName: String, result: Any?) {}

        fun onJobFinished(task: Task, jobName: String, result: Any?)

        fun onJobFailed(task: Task, jobName: String, error: String?)

        fun onTaskFinished(task: Task)
    }

    /** Setting STARTED begins a run. */
    @Volatile
    var state: TaskState = TaskState.READY
        set(value) {
            // The job-end count restarts with each run. Without this, a second run of a 3-job task
            // would finish on its first job end, because the count already stands at 3.
            if (value == TaskState.STARTED) {
                jobsEnded = 0
            }
            field = value
        }

    val retryPolicy = RetryPolicy()

    var stats: TaskStats? = null

    var listener: Listener? = null

    /** Where the device was when its triggers last ran this task (none before the first run). */
    @Volatile
    var lastLocation = DeviceLocation()

    private var jobsEnded = 0

    init {
        // The task hears its own jobs' starts, progress, ends and failures from construction on.
        jobs.forEach { it.eventListener = this }
    }

    fun logTag(): String = "[$name:$id]"

    fun describe(): String = "${logTag()} state=$state jobs=${jobs.map { it.jobName() }} schedule=$schedule"

    /** Stops the running jobs; [error] marks the run failed instead of stopped. */
    fun stop(error: Boolean) {
        // Only running jobs are told to stop. The state change comes after, so the run ends as
        // STOPPED or ERROR.
        jobs.filter { it.isRunning }.forEach { it.stop(id, name) }
        state = if (error) TaskState.ERROR else TaskState.STOPPED
    }

    override fun onJobStarted(jobName: String) {}

    override fun onJobProgress(jobName: String, result: Any?) {
        listener?.onJobProgress(this, jobName, result)
    }

    override fun onJobFinished(jobName: String, result: Any?) {
        if (result is JobResult) {
            // Only JobResult values are stored, and nothing is stored without a repository; the
            // listener hears every result either way.
            jobResultRepository?.insertResult(result)
        }
        listener?.onJobFinished(this, jobName, result)
        onJobEnded()
    }

    override fun onJobFailed(jobName: String, error: String?) {
        // ERROR is set before onJobEnded so the run ends at once and is recorded as failed.
        state = TaskState.ERROR
        listener?.onJobFailed(this, jobName, error)
        onJobEnded()
    }

    private fun onJobEnded() {
        jobsEnded++
        if (jobsEnded >= jobs.size || state == TaskState.ERROR) {
            // Only an ERROR ending asks for a retry; a STOPPED run does not.
            retryPolicy.lastRunFailed = state == TaskState.ERROR
            // Only a clean run returns to READY. ERROR and STOPPED stay so the listener sees how
            // the run ended.
            if (state == TaskState.STARTED) {
                state = TaskState.READY
            }
            listener?.onTaskFinished(this)
        }
    }
}
