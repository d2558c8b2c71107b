package results

import app.latency.LatencyItem
import app.convert2.LatencyResultMapper
import job.JobResult
import org.json.JSONObject

/**
 * Result of the latency job: the lowest median latency over the servers, each server's median, the
 * network type the job began on and the per-server details.
 */
data class LatencyResultItem(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val networkType: Int,
    val minMedianLatency: Long?,
    val items: List<LatencyItem>,
    val details: String?,
) : JobResult() {
    /** Writes the fields as the result's mapper does, so the stored and sent JSON carries them. */
    override fun addToJson(jsonObject: JSONObject) {
        val json = LatencyResultMapper().map(this)
        // Each mapper key is copied over whatever jsonObject already holds. The header keys
        // written before this call lose to a mapper key of the same name.
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }
}
