package config

/**
 * Limits for running the engine's scheduled tests.
 */
object ScheduledTestConfig {
    /** Lowest API level on which scheduled tests run: Lollipop, where JobScheduler arrived. */
    const val MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST = 21
}
