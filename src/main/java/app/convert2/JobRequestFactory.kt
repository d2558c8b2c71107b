/*
 * Turns a TaskItemConfig into a runnable Task. It stamps an id and an add time from the
 * DateTimeRepository and copies the schedule fields into a TaskSchedule. It builds the job list
 * through JobFactory and both trigger lists through TriggerFactory. map only delegates to
 * createJob, so both entry points give the same Task.
 */
package app.convert2

import app.config.TaskItemConfig
import app.config2.Task
import app.jobs.JobFactory
import app.mapper.TaskItemConfigMapper
import app.schedule.TaskSchedule
import app.trigger2.TriggerFactory
import job.BaseJob
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.TaskResultsRepository

class JobRequestFactory(
    val dateTimeRepository: DateTimeRepository,
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: TaskResultsRepository,
    val configRepository: ConfigRepository
) : TaskItemConfigMapper {

    override fun map(taskItemConfig: TaskItemConfig): Task = createJob(taskItemConfig)

    fun createJob(taskItemConfig: TaskItemConfig): Task {
        // The id is the current millis plus the name's hash code. For example, time 1000 and hash
        // 42 give 1042. A negative hash code gives an id below the clock value.
        val taskId = dateTimeRepository.currentTimeMillis() + taskItemConfig.name.hashCode()
        // Positional destructuring follows the order of TaskItemConfig's componentN functions, so
        // reordering that class's properties would silently swap these values.
        val (testName, dataEndpoint, schedule, jobItemConfigList, executionTriggerConfig,
            interruptionTriggerConfig) = taskItemConfig
        val scheduleConfig = TaskSchedule(
            scheduleType = schedule.scheduleType,
            timeAdded = dateTimeRepository.currentTimeMillis(),
            initialDelay = schedule.initialDelayInMillis,
            repeatPeriod = schedule.repeatPeriodInMillis,
            repeatCount = schedule.repeatCount,
            spacingDelay = schedule.spacingDelayInMillis
        )
        val jobList = ArrayList<BaseJob>()
        // map's returned list is discarded, and jobList collects the jobs instead. A config for
        // which create returns null is dropped, so jobs can be shorter than jobItemConfigList.
        jobItemConfigList.map {
            jobFactory.create(it, testName)?.apply { jobList.add(this) }
        }
        val executionTriggers = triggerFactory.createTriggers(executionTriggerConfig)
        val interruptionTriggers = triggerFactory.createTriggers(interruptionTriggerConfig)
        return Task(
            id = taskId,
            name = testName,
            dataEndpoint = dataEndpoint,
            executeTriggers = executionTriggers,
            interruptionTriggers = interruptionTriggers,
            schedule = scheduleConfig,
            jobs = jobList,
            isManualExecution = schedule.manualExecution,
            jobResultRepository = jobResultRepository,
            useCrossTaskDelay = taskItemConfig.useCrossTaskDelay,
            crossTaskDelayGroups = taskItemConfig.crossTaskDelayGroups,
            priority = taskItemConfig.priority,
            ssidRegex = taskItemConfig.wifiSsidRegex,
        )
    }
}
