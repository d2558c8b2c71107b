package app.config

/**
 * Limits the speed test results are rated against, and the rule lists per measurement.
 */
data class SpeedTestThresholdConfig(
    val downloadPercentile: Int,
    val maxDownloadLatency: Int,
    val maxUploadLatency: Int,
    val uploadPercentile: Int,
    val latencyPercentile: Int,
    val minSamples: Int,
    val latencyThresholdName: String,
    val downloadRules: List<DownloadThresholdRules>,
    val uploadRules: List<UploadThresholdRules>,
    val latencyRules: List<LatencyThresholdRules>
)
