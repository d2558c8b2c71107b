/*
 * Describes when a job runs; every field has a default, so ScheduleConfig() builds a complete
 * instance.
 */
package app.config

data class ScheduleConfig(
    val initialDelayInMillis: Long = 0,
    val repeatPeriodInMillis: Long = 0,
    val repeatCount: Int = -1,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val scheduleType: String = "ROLLING_WINDOW",
    val spacingDelayInMillis: Long = 0,
)
