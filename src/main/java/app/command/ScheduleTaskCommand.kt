package app.command

import app.config2.Task
import app.convert2.ResultMappers
import app.device2.AppComponent
import app.schedule.TaskSchedule
import app.tasks.Command
import app.tasks.ExecutorTaskScheduler
import app.video3.ListenerBinder
import job.JobResult
import org.koin.java.KoinJavaComponent
import scheduler.converters.ResultMapperFactory
import task.stats.TaskRepository

/**
 * Runs a configured task now: the task named [jobName] (or with id [taskId]) runs on [schedule]
 * under [overrideArg] as its name when one is given, as a manual run when [taskType] is the manual
 * schedule's type; the run's events go to the task-event binder the app's screens listen to.
 */
class ScheduleTaskCommand(
    private val serviceLocator: AppComponent,
    private val taskId: Long,
    private val taskType: String,
    private val jobName: String,
    private val schedule: TaskSchedule,
    private val overrideArg: String,
) : Command {

    override fun run() {
        // The first task matching the name wins; an id of 0 means only the name is matched.
        val task = KoinJavaComponent.get<TaskRepository>(TaskRepository::class.java).getAllTasks()
            .firstOrNull { it.name == jobName || (taskId != 0L && it.id == taskId) }
        // An unknown task is reported and nothing is scheduled.
        if (task == null) {
            serviceLocator.getCrashReporter().reportMessage("No configured task $jobName")
            return
        }
        // An empty overrideArg keeps the configured name; timeAdded is set to now.
        val run = Task(
            task.id, overrideArg.ifEmpty { task.name }, task.dataEndpoint,
            schedule.copy(timeAdded = serviceLocator.dateTimeRepository().currentTimeMillis()), task.jobs,
            isManualExecution = taskType == TaskSchedule.MANUAL.scheduleType,
            taskStatsFactory = task.taskStatsFactory, jobResultRepository = task.jobResultRepository,
        )
        // Set before scheduleTask so the run's first events reach the relay.
        run.listener = TaskEventRelay(task, KoinJavaComponent.get(ListenerBinder::class.java))
        KoinJavaComponent.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(run, true)
    }

    /** Passes a run's events to [binder]; when the run ends its jobs go back to [configured]. */
    private class TaskEventRelay(private val configured: Task, private val binder: ListenerBinder) : Task.Listener {
        private val mappers = ResultMappers()
        private var lastResult: JobResult? = null

        override fun onTaskStarted(taskName: String, task: Task) {
            binder.onJobStart(taskName)
        }

        override fun onJobProgress(task: Task, jobName: String, result: Any?) {
            // Results that are not JobResults are dropped, not forwarded.
            val sent = (result as? JobResult)?.let { withMappedJson(it) } ?: return
            binder.onResultUpdated(task.name, jobName, sent)
        }

        override fun onJobFinished(task: Task, jobName: String, result: Any?) {
            val sent = (result as? JobResult)?.let { withMappedJson(it) } ?: return
            // Only the last finished result is kept, for onTaskCompleted.
            lastResult = sent
            binder.onJobResult(task.name, jobName, sent)
            binder.onTaskResult(task.name, jobName, sent)
        }

        override fun onJobFailed(task: Task, jobName: String, error: String?) {
            binder.onTaskError(task.name, jobName, error ?: "")
        }

        override fun onTaskFinished(task: Task) {
            configured.jobs.forEach { it.eventListener = configured }
            val result = lastResult
            // If the last run failed, or no job finished with a result, the job is stopped instead
            // of reported completed.
            if (task.retryPolicy.lastRunFailed || result == null) {
                binder.stopJob()
            } else {
                binder.onTaskCompleted(task.name, result)
            }
        }

        /** The result carrying the JSON its mapper writes, which the listeners map back. */
        private fun withMappedJson(result: JobResult): JobResult {
            // With no JSON from the mapper, the result is passed on unchanged.
            val json = mappers.toJson(result) ?: return result
            return ResultMapperFactory.StoredResult(
                result.id, result.taskId, result.taskName, result.dataEndpoint, result.timeOfResult, result.jobType, json
            )
        }
    }
}
