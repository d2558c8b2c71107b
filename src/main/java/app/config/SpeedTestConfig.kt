package app.config

/**
 * What the manual speed test's latency part runs with: how many requests to each latency server,
 * their timeout and spacing.
 */
data class SpeedTestConfig(
    val latencyPacketCount: Int,
    val latencyTimeoutMs: Int,
    val latencyIntervalMs: Int,
    val latencyServers: List<TestServer>,
)
