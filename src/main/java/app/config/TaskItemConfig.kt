/*
 * Describes one scheduled task: its name, endpoint, schedule, jobs, and the trigger names that
 * start or interrupt it. Every later field has a default, so only those six are required.
 */
package app.config

import app.config2.DataUsageLimits

data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val measurementConfig: MeasurementConfig? = null,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(),
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val crossTaskDelayGroups: List<String> = listOf(),
    val priority: Int = 0,
    val wifiSsidRegex: String? = null
)
