package app.config

/**
 * The engine's whole configuration as downloaded: where results go, the measurement settings, and
 * the tasks with their schedules and triggers, and the speed test's servers. [source] is the JSON
 * it was read from, kept so the configuration can be stored and read back.
 */
data class SdkConfig(
    val dataEndpoint: String,
    val measurementConfig: MeasurementConfig,
    val taskSchedulerConfig: TaskSchedulerConfig,
    val testConfig: TestConfig = NO_TEST_SERVERS,
    val source: String = ""
) {
    /**
     * These shortcuts read measurementConfig each time, so they always match the measurement
     * settings this configuration carries.
     */
    val locationConfig: LocationJobConfig
        get() = measurementConfig.locationConfig

    val connectivityAssistantConfig: ConnectivityAssistantConfig
        get() = measurementConfig.connectivityAssistantConfig

    /**
     * This one shared instance is testConfig's default: zero counts, empty strings and empty
     * lists.
     */
    companion object {
        /** The speed test settings of a configuration that names no test servers. */
        @JvmField
        val NO_TEST_SERVERS = TestConfig(0, 0, 0, 0, 0, 0, "", emptyList(), emptyList(), emptyList())
    }
}
