package app.config

/**
 * The player API request the video test sends for a YouTube resource: endpoint, key, client name
 * and version, and the user agent.
 */
data class InnerTubeConfig(
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String?
)
