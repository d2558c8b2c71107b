package app.config

/**
 * How the location job gets a fix: the age and distance a cached location may have, how long to
 * wait for a new one (longer for manual runs), and the update request settings.
 */
data class LocationJobConfig(
    val maxAge: Long,
    val minDistance: Long,
    val timeoutMs: Long,
    val updateIntervalMs: Long,
    val manualTimeoutMs: Long,
    val fastestUpdateIntervalMs: Long,
    val numUpdates: Int,
    val expirationDurationS: Long,
    val passiveEnabled: Boolean,
    val passiveTimeoutMs: Long,
    val passiveMinDistance: Long,
    val priority: Int,
    val providerMode: Int
)
