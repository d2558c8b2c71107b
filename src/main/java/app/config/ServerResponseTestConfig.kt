package app.config

/**
 * Settings for timing packets sent to the listed test servers.
 */
internal data class ServerResponseTestConfig(
    val testServers: ArrayList<ServerLocation>,
    val packetSizeBytes: Int,
    val packetCount: Int,
    val timeoutMs: Long,
    val packetDelayMs: Int,
    val testServerDefault: String
)
