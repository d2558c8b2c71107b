package results

import job.JobResult
import org.json.JSONObject

/**
 * The public IP job's result: the address the lookup server saw, or null.
 */
data class PublicIpResult(
    override val id: Long,
    override val taskId: Long,
    override val timeOfResult: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    val publicIp: String?,
) : JobResult() {
    override fun addToJson(jsonObject: JSONObject) {
        // When there is no address, the key is left out rather than written as JSON null.
        if (publicIp != null) jsonObject.put("PUBLIC_IP", publicIp)
    }
}
