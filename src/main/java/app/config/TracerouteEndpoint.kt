/*
 * Immutable traceroute target that pairs a host endpoint with an IP address.
 */
package app.config

data class TracerouteEndpoint(
        val endpoint: String,
        val ipAddress: String,
        val forceUseIpAddress: Boolean
)
