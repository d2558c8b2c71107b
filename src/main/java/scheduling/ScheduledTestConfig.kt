package scheduling

/**
 * Settings of scheduled speed tests: the lowest API level that runs them (JobScheduler, Lollipop).
 */
object ScheduledTestConfig {
    const val MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST: Long = 21L
}
