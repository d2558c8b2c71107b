package app.jobs

/**
 * What one server response run measured: the packets sent and echoed back by the server, and the
 * latency and jitter statistics over them (milliseconds).
 */
class ServerResponseResult(
    val packetSize: Int,
    val packetCount: Int,
    val packetInterval: Int,
    val hostname: String,
    var status: Int
) {
    var dnsLookupTime: Int = -1
    var ipAddress: String? = null
    var success = false
    var minLatency = 0.0
    var maxLatency = 0.0
    var meanLatency = 0.0
    var medianLatency = 0.0
    var jitter = 0.0
    var latencyDeviation = 0.0
    var packetsSent = 0
    var packetsOutOfOrder = 0
    var outOfOrderPercent = 0.0
    var packetsReceived = 0
    var receivedPercent = 0.0
    var sendTimestamps: String? = null
    var receiveTimestamps: String? = null
    var receivedPacketIndices: String? = null

    /** Keeps the raw send and receive times and the order the packets came back in. */
    fun setPacketData(sendTimes: LongArray, receiveTimes: LongArray, packetIndices: IntArray?) {
        val received = receiveTimes.indexOfFirst { it == 0L }.let { if (it < 0) receiveTimes.size else it }
        sendTimestamps = sendTimes.joinToString(",")
        receiveTimestamps = receiveTimes.take(received).joinToString(",")
        receivedPacketIndices = packetIndices?.take(received)?.joinToString(",")
    }
}
