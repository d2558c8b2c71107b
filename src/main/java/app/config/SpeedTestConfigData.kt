package app.config

/**
 * Speed test settings as the config carries them: download, latency and upload durations, thread
 * counts and byte thresholds, buffer sizes, and the [thresholds] the results are rated against.
 */
data class SpeedTestConfigData(
    val downloadMinDurationMs: Int,
    val downloadMaxDurationMs: Int,
    val downloadMonitorPeriodMs: Int,
    val downloadWarmupMs: Int,
    val downloadThreads: Int,
    val downloadThresholdBytes: Long,
    val downloadReportIntervalMs: Int,
    val latencyPacketCount: Int,
    val latencyTimeoutMs: Int,
    val latencyIntervalMs: Int,
    val latencyDelayMs: Long,
    val uploadMinDurationMs: Int,
    val uploadMaxDurationMs: Int,
    val uploadThreads: Int,
    val uploadThresholdBytes: Long,
    val uploadReportIntervalMs: Int,
    val downloadBufferMin: Int,
    val downloadBufferSize: Int,
    val uploadBufferMin: Int,
    val uploadBufferSize: Int,
    val thresholds: SpeedTestThresholdConfig
)
