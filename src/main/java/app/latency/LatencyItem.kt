package app.latency

/**
 * The latency measured to one server in a latency job.
 */
data class LatencyItem(
    val serverUrl: String,
    val latencyMs: Long,
)
