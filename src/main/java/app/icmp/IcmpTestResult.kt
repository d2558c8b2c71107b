/*
 * Holds the outcome of one ICMP ping and traceroute run as a data class; only latencyMax and
 * latencyMin are vars, so those two can change after construction.
 */
package app.icmp

/**
 * Every field except testStatus defaults to null, so a result can be built from only the values
 * measured; testStatus defaults to 2.
 */
data class IcmpTestResult(
    val testCount: Int? = null,
    val testSize: Int? = null,
    val testInterval: Int? = null,
    val testArguments: String? = null,
    val testStatus: Int = 2,
    val testServer: String? = null,
    var latencyMax: Double? = null,
    var latencyMin: Double? = null,
    val latencyAverage: Double? = null,
    val packetSent: Int? = null,
    val packetLost: Int? = null,
    val packetLostPercentage: Double? = null,
    val bytesSent: Int? = null,
    val tracerouteStatus: Int? = null,
    val tracerouteNodeInfo: String? = null,
    val tracerouteTtl: Int? = null,
    val tracerouteConfigPacketDelay: Int? = null,
    val tracerouteConfigPacketCount: Int? = null,
    val tracerouteConfigMaxHopCount: Int? = null,
    val tracerouteConfigMaxNodeTimeout: Int? = null,
    val tracerouteConfigIpMaskCount: Int? = null
)
