package configmodel

/**
 * Thresholds a speed test must meet to be rated "rocket", from remote config.
 */
class RocketConfig(
    @JvmField val enabled: Boolean,
    @JvmField val minDownloadKb: Long,
    @JvmField val minUploadKb: Long,
    @JvmField val maxPingMs: Long
)
