package results

import app.convert2.UploadResult
import job.JobResult
import org.json.JSONObject

/**
 * Result of the multi-thread upload speed test: speeds, sizes, times and the server used.
 */
data class UploadSpeedTest(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val uploadTimeResponse: Long,
    val uploadSpeed: Long,
    val trimmedUploadSpeed: Long,
    val uploadFileSize: Long,
    val uploadLastTime: Long?,
    val uploadFileSizes: String?,
    val uploadTimes: String?,
    val uploadIp: String,
    val uploadHost: String,
    val uploadThreadCount: Int,
    val uploadCdnName: String,
    val uploadUnreliability: Int,
    val uploadEvents: String?,
    val uploadMonitorType: Int,
    val uploadSpeedBuffer: Long,
    val uploadTrimmedSpeedBuffer: Long,
    val uploadTestDuration: Long,
) : JobResult() {
    /** Writes the fields as the result's mapper does, so the stored and sent JSON carries them. */
    override fun addToJson(jsonObject: JSONObject) {
        // Every key of the mapper's JSON is copied in. A mapper key with a header key's name
        // overwrites the header value written before this call.
        val json = UploadResult().map(this)
        json.keys().forEach { jsonObject.put(it, json.get(it)) }
    }
}
