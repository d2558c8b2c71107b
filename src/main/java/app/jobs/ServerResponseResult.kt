package app.jobs

/**
 * What one server response run measured: the packets sent and echoed back by the server, and the
 * latency and jitter statistics over them (milliseconds). The fields follow
 * [throughput.ThroughputServerResponseTestResult] one to one.
 */
class ServerResponseResult(
    val packetSize: Int,
    val packetCount: Int,
    val packetInterval: Int,
    val hostname: String,
    var status: Int
) {
    /**
     * Stays -1 until a DNS lookup time is set.
     */
    var dnsLookupTime: Int = -1
    var ipAddress: String? = null
    var success = false
    var minLatency = 0.0
    var maxLatency = 0.0
    var avgLatency = 0.0
    var minJitter = 0.0
    var maxJitter = 0.0
    var avgJitter = 0.0
    var packetsSent = 0
    var packetsDiscarded = 0
    var packetsDiscardPercent = 0.0
    var packetsLost = 0
    var packetsLostPercent = 0.0
    var sendTimestamps: String? = null
    var receiveTimestamps: String? = null
    var receivedPacketIndices: String? = null

    /** Keeps the raw send and receive times and the order the packets came back in. */
    fun setPacketData(sendTimes: LongArray, receiveTimes: LongArray, packetIndices: IntArray?) {
        // The first zero receive time ends the kept prefix, and later entries are dropped even if
        // they are non-zero. For example, [5, 9, 0, 7] gives "5,9". With no zero, every entry is
        // kept.
        val received = receiveTimes.indexOfFirst { it == 0L }.let { if (it < 0) receiveTimes.size else it }
        sendTimestamps = sendTimes.joinToString(",")
        // Send times are never cut; only the receive side is.
        receiveTimestamps = receiveTimes.take(received).joinToString(",")
        // Indices are cut to the same count, so they pair one to one with the kept receive times.
        receivedPacketIndices = packetIndices?.take(received)?.joinToString(",")
    }
}
