package job

import app.config2.Task
import common.JobIdFactory

/**
 * One measurement of a task. The scheduler sets [task] and calls [start]; the job reports through
 * [eventListener] and marks itself finished or failed.
 */
abstract class BaseJob(private val jobIdFactory: JobIdFactory) {

    /** Receives a job's progress and its end. */
    interface EventListener {
        fun onJobStarted(jobName: String)

        fun onJobProgress(jobName: String, result: Any?)

        fun onJobFinished(jobName: String, result: Any?)

        fun onJobFailed(jobName: String, error: String?)
    }

    /**
     * Must be set before use; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var task: Task

    var eventListener: EventListener? = null

    var taskId: Long = 0L
        private set
    var taskName: String = ""
        private set
    var dataEndpoint: String = ""
        private set
    var startedAutomatically: Boolean = true
        private set
    var startTime: Long = 0L
        private set
    var isRunning: Boolean = false
        private set

    private var jobId: Long = 0L

    abstract fun jobName(): String

    /** Id of this run's result, new at each start. */
    fun jobId(): Long = jobId

    /**
     * Overrides should call super so the fields, start time, job id and isRunning are set before
     * the job runs.
     */
    open fun start(taskId: Long, taskName: String, dataEndpoint: String, startedAutomatically: Boolean) {
        this.taskId = taskId
        this.taskName = taskName
        this.dataEndpoint = dataEndpoint
        this.startedAutomatically = startedAutomatically
        startTime = System.currentTimeMillis()
        // A fresh id comes from the factory at each start, so every run of a task gets its own
        // result id.
        jobId = jobIdFactory.newId()
        isRunning = true
    }

    open fun stop(taskId: Long, taskName: String) {
        // Stop, finish and failure only clear isRunning here; the base class tells no listener.
        isRunning = false
    }

    open fun onFinish(taskName: String, taskId: Long) {
        isRunning = false
    }

    open fun onFailure(taskName: String, taskId: Long) {
        isRunning = false
    }
}
