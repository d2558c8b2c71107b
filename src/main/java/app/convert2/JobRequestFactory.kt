package app.convert2

import app.config.ScheduleConfig
import app.config.TaskItemConfig
import app.config2.Task
import app.device.state.DeviceStateSource
import app.jobs.JobFactory
import app.telemetry.mapping.ResultConverter
import app.trigger2.TriggerFactory
import job.BaseJob
import network.TaskNetworkStatsCollectorFactory
import probe.ProbeResult
import task.stats.BooleanSettingRepository
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.LocationRepository
import task.stats.SharedJobDataRepository
import task.stats.TaskResultsRepository
import task.stats.TaskStatsRepository

/**
 * Builds a Task from a TaskItemConfig. It wires the same shared repositories into every task it
 * creates.
 */
class JobRequestFactory(
    val dateTimeRepository: DateTimeRepository,
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: TaskResultsRepository,
    scheduleConfigMapper: ResultConverter,
    val sharedJobDataRepository: SharedJobDataRepository,
    val privacyRepository: BooleanSettingRepository,
    val systemStatus: DeviceStateSource,
    val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    val taskStatsRepository: TaskStatsRepository,
    val configRepository: ConfigRepository,
    val locationRepository: LocationRepository
) {

    /**
     * Exposes the constructor's ResultConverter as ResultMapper<ScheduleConfig, ProbeResult>. This
     * compiles only while ResultConverter is that type.
     */
    val scheduleConfigMapper: ResultMapper<ScheduleConfig, ProbeResult> = scheduleConfigMapper

    fun createJob(taskItemConfig: TaskItemConfig): Task {
        // The name hash can be negative, so the id can be below the current time. For example,
        // 1000 + (-5) = 995. Two configs with the same name built in the same millisecond get the
        // same id.
        val taskId = dateTimeRepository.currentTimeMillis + taskItemConfig.name.hashCode()
        // Positional destructuring follows the component order of TaskItemConfig. Reordering its
        // properties would silently swap these values.
        val (testName, dataEndpoint, schedule, jobItemConfigList, executionTriggerConfig,
            interruptionTriggerConfig) = taskItemConfig
        val scheduleConfig = scheduleConfigMapper.map(schedule)
        val jobList = ArrayList<BaseJob>()
        // Jobs for which the factory returns null are dropped. Config order is kept, and the list
        // may end up empty.
        jobItemConfigList.map {
            jobFactory.create(it, testName)?.apply { jobList.add(this) }
        }
        val executionTriggers = triggerFactory.createTriggers(executionTriggerConfig)
        val interruptionTriggers = triggerFactory.createTriggers(interruptionTriggerConfig)
        return Task(
            taskId = taskId,
            taskName = testName,
            testServer = dataEndpoint,
            executionTriggers = executionTriggers,
            interruptionTriggers = interruptionTriggers,
            schedule = scheduleConfig,
            jobs = jobList,
            jobResultRepository = jobResultRepository,
            sharedJobDataRepository = sharedJobDataRepository,
            privacyRepository = privacyRepository,
            taskNetworkStatsCollectorFactory = taskNetworkStatsCollectorFactory,
            systemStatus = systemStatus,
            taskStatsRepository = taskStatsRepository,
            configRepository = configRepository,
            locationRepository = locationRepository,
            isNetworkIntensive = taskItemConfig.isNetworkIntensive,
            useCrossTaskDelay = taskItemConfig.useCrossTaskDelay,
            rescheduleOnFailFromThisTaskOnwards = taskItemConfig.rescheduleOnFailFromThisTaskOnwards,
            kilobytesLimit = taskItemConfig.dataUsageLimits.kilobytes,
            limitsDurationDays = taskItemConfig.dataUsageLimits.days,
            limitsAppStatusMode = taskItemConfig.dataUsageLimits.appStatusMode,
            excludedFromSdkDataUsageLimit = taskItemConfig.excludedFromSdkDataUsageLimits,
            crossTaskDelayGroups = taskItemConfig.crossTaskDelayGroups,
            priority = taskItemConfig.priority,
            wifiSsidRegEx = taskItemConfig.wifiSsidRegex
        )
    }
}
