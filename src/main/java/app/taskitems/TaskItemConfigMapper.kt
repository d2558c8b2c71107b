package app.taskitems

import app.config.MeasurementConfig
import app.config.ScheduleConfig
import app.config.TaskItemConfig
import app.config.ThroughputTestConfig
import app.config2.DataUsageLimits
import app.device2.ServiceLocator
import app.mapping.DownloadTestConfigMapper
import app.mapping.UploadTestConfigMapper
import app.sdk.AppStatusMode
import org.json.JSONObject
import util.optNullableString
import util.toStringList

/**
 * Reads one entry of a configuration's "tasks" array. Settings the entry leaves out take the
 * fallback values; a task's "measurement_config" overrides the fallback measurement config section
 * by section.
 */
class TaskItemConfigMapper(val serviceLocator: ServiceLocator) {

    /** Null when the entry has no name or no jobs: such a task could not run. */
    fun map(
        json: JSONObject,
        fallbackMeasurementConfig: MeasurementConfig,
        fallbackDataUsageLimits: DataUsageLimits
    ): TaskItemConfig? {
        val name = json.optString("name", "")
        val jobs = toStringList(json.optJSONArray("jobs"))
        if (name.isEmpty() || jobs.isEmpty()) {
            return null
        }
        val schedule = json.optJSONObject("schedule") ?: JSONObject()
        val limits = json.optJSONObject("data_usage_limits")
        return TaskItemConfig(
            name = name,
            dataEndpoint = json.optString("data_endpoint", ""),
            schedule = ScheduleConfig(
                initialDelayInMillis = schedule.optLong("initial_delay_in_millis", 0L),
                repeatPeriodInMillis = schedule.optLong("repeat_period_in_millis", 0L),
                repeatCount = schedule.optInt("repeat_count", -1),
                manualExecution = schedule.optBoolean("manual_execution", false),
                consentRequired = schedule.optBoolean("consent_required", true),
                scheduleType = schedule.optString("schedule_type", "ROLLING_WINDOW"),
                spacingDelayInMillis = schedule.optLong("spacing_delay_in_millis", 0L)
            ),
            jobs = jobs,
            executionTriggers = toStringList(json.optJSONArray("execution_triggers")),
            interruptionTriggers = toStringList(json.optJSONArray("interruption_triggers")),
            isNetworkIntensive = json.optBoolean("is_network_intensive", false),
            useCrossTaskDelay = json.optBoolean("use_cross_task_delay", false),
            rescheduleOnFailFromThisTaskOnwards = json.optString("reschedule_on_fail_from_this_task_onwards", ""),
            measurementConfig = mapMeasurementConfig(json.optJSONObject("measurement_config"), fallbackMeasurementConfig),
            dataUsageLimits = if (limits == null) fallbackDataUsageLimits else DataUsageLimits(
                limits.optLong("kilobytes", fallbackDataUsageLimits.kilobytes),
                limits.optLong("days", fallbackDataUsageLimits.days),
                AppStatusMode.Companion.fromValue(limits.optInt("app_status_mode", fallbackDataUsageLimits.appStatusMode.value))
            ),
            excludedFromSdkDataUsageLimits = json.optBoolean("excluded_from_sdk_data_usage_limits", true),
            crossTaskDelayGroups = toStringList(json.optJSONArray("cross_task_delay_groups")),
            priority = json.optInt("priority", 0),
            wifiSsidRegex = optNullableString("wifi_ssid_regex", json)
        )
    }

    /**
     * The [fallback] config with the sections [json] gives replaced: "throughput_test_config"
     * ("download" and "upload" test lists).
     */
    fun mapMeasurementConfig(json: JSONObject?, fallback: MeasurementConfig): MeasurementConfig {
        val throughput = json?.optJSONObject("throughput_test_config") ?: return fallback
        val crashReporter = serviceLocator.getCrashReporter()
        val download = throughput.optJSONArray("download")
        val upload = throughput.optJSONArray("upload")
        return fallback.copy(
            throughputTestConfig = ThroughputTestConfig(
                if (download == null) fallback.throughputTestConfig.throughputDownloadTestConfigs
                else DownloadTestConfigMapper(crashReporter).map(download),
                if (upload == null) fallback.throughputTestConfig.throughputUploadTestConfigs
                else ArrayList(UploadTestConfigMapper(crashReporter).map(upload))
            )
        )
    }
}
