package app.config

/**
 * ICMP test settings: the host (or hosts to pick from) to ping, the ping count, size, interval,
 * extra arguments and timeout, and the traceroute that may follow.
 */
data class IcmpTestConfig(
    val host: String,
    val hosts: List<String>,
    val count: Int,
    val timeoutMs: Long,
    val packetSize: Int,
    val interval: Int,
    val arguments: String,
    val tracerouteEnabled: Boolean,
    val traceroutePacketDelay: Int,
    val tracerouteMaxNodeTimeout: Int,
    val tracerouteMaxHopCount: Int,
    val tracerouteTimeout: Long,
    val traceroutePacketCount: Int,
    val tracerouteIpMaskCount: Int,
    val tracerouteIpv4Mask: String,
    val tracerouteIpv6Mask: String,
    val tracerouteFirstHop: Int,
    val tracerouteFirstHopOnWifi: Int,
    val tracerouteHopOption: Boolean,
    val tracerouteHopOptionOnWifi: Boolean
)
