package app.config

/**
 * A server the server response test can send its packets to, and where it stands.
 */
data class ServerLocation(val latitude: Double, val longitude: Double, val host: String)
