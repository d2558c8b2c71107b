package app.results

import app.convert2.IcmpJobResultMapper
import job.JobResult
import org.json.JSONObject

/**
 * Result of the ICMP job: the ping run against its server (latency, loss, bytes) and, when enabled,
 * the traceroute towards it with its settings. Unmeasured values are null.
 */
data class IcmpJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val testCount: Int?,
    val testSize: Int?,
    val testInterval: Int?,
    val testArguments: String?,
    val testStatus: Int,
    val testServer: String?,
    val latencyMax: Double?,
    val latencyMin: Double?,
    val latencyAverage: Double?,
    val packetSent: Int?,
    val packetLost: Int?,
    val packetLostPercentage: Double?,
    val bytesSent: Int?,
    val tracerouteStatus: Int?,
    val tracerouteNodeInfo: String?,
    val event: String?,
    val tracerouteTtl: Int?,
    val tracerouteConfigPacketDelay: Int?,
    val tracerouteConfigPacketCount: Int?,
    val tracerouteConfigMaxHopCount: Int?,
    val tracerouteConfigMaxNodeTimeout: Int?,
    val tracerouteConfigIpMaskCount: Int?,
) : JobResult() {
    /** The fields its result mapper writes. */
    override fun addToJson(jsonObject: JSONObject) {
        // Uses a new mapper per call, so the JSON fields are set by the mapper, not by this class.
        // Keys already in jsonObject with the same names are overwritten.
        val json = IcmpJobResultMapper().map(this)
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }
}
