package results

import app.convert2.ThroughputDownloadResultMapper
import job.JobResult
import org.json.JSONObject

/**
 * Result of the download throughput job: speed, timings and samples of one HTTP download.
 */
data class ThroughputSummary(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val downloadSpeed: Double,
    val downloadSpeedTestBytesOnly: Double,
    val testServer: String?,
    val awsDiagnostic: String?,
    val testSize: Long,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val ttfb: Int,
    val awsEdgeLocation: String?,
    val awsXCache: String?,
    val times: String?,
    val cumulativeBytes: String?,
    val events: String?,
) : JobResult() {
    /** Writes the fields as the result's mapper does, so the stored and sent JSON carries them. */
    override fun addToJson(jsonObject: JSONObject) {
        // Every key the mapper writes is copied. If a header key written earlier has the same name
        // as a mapper key, the mapper's value replaces it.
        val json = ThroughputDownloadResultMapper().map(this)
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }
}
