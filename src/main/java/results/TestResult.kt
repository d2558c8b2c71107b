/*
 * Holds the outcome of one UDP server response test: latency and jitter statistics, packet counts
 * and loss, the test configuration, a status and the raw timing strings. addToJson does not write
 * these fields itself. It delegates to ThroughputServerResponseResultMapper and merges that
 * mapper's keys into the JSON the caller passes in.
 */
package results

import app.convert2.ThroughputServerResponseResultMapper
import job.JobResult
import org.json.JSONObject

/**
 * Result of the server response job: UDP latency, jitter and packet loss against a test server.
 */
data class TestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val minLatency: Double,
    val maxLatency: Double,
    val avgLatency: Double,
    val minJitter: Double,
    val maxJitter: Double,
    val avgJitter: Double,
    val packetsSent: Int,
    val packetsDiscarded: Int,
    val packetsDiscardPercentage: Double,
    val packetsLost: Int,
    val packetsLostPercentage: Double,
    val testServer: String?,
    val configNumberOfPackets: Int,
    val configPacketSize: Int,
    val configPacketDelay: Int,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val receivedPackets: String?,
    val events: String?,
) : JobResult() {
    /** The fields its result mapper writes. */
    override fun addToJson(jsonObject: JSONObject) {
        // A new mapper is created on each call and maps the whole record into a separate
        // JSONObject.
        val json = ThroughputServerResponseResultMapper().map(this)
        // Copies each of the mapper's keys into the caller's object; if the caller already put a
        // key with the same name, the mapper's value replaces it.
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }
}
