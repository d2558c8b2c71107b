package app.config

/**
 * The engine's whole configuration as downloaded: where results go, the measurement settings, and
 * the tasks with their schedules and triggers. [source] is the JSON it was read from, kept so the
 * configuration can be stored and read back.
 */
data class SdkConfig(
    val dataEndpoint: String,
    val measurementConfig: MeasurementConfig,
    val taskSchedulerConfig: TaskSchedulerConfig,
    val source: String = ""
) {
    val locationConfig: LocationJobConfig
        get() = measurementConfig.locationConfig

    val connectivityAssistantConfig: ConnectivityAssistantConfig
        get() = measurementConfig.connectivityAssistantConfig
}
