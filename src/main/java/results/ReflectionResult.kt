/*
 * Holds one reflection job result and writes its version, config and reflection fields into a JSON
 * object under upper-case keys. The header fields (id, task, endpoint, time, job type) are not
 * written here; ResultMapperFactory.reverse puts them first and then calls addToJson to add these.
 */
package results

import job.JobResult
import org.json.JSONObject

/**
 * Result of the device reflection job: app/OS versions, config identity and the reflected capabilities JSON.
 */
data class ReflectionResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val appVrsCode: String,
    val dcVrsCode: String,
    val dbVrsCode: Int,
    val androidVrs: String,
    val androidSdk: String,
    val clientVrsCode: Long,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String,
) : JobResult() {
    /**
     * Adds to the given object in place; put replaces any value already stored under the same key.
     */
    override fun addToJson(jsonObject: JSONObject) {
        jsonObject.put("APP_VRS_CODE", appVrsCode)
        jsonObject.put("DC_VRS_CODE", dcVrsCode)
        jsonObject.put("DB_VRS_CODE", dbVrsCode)
        jsonObject.put("ANDROID_VRS", androidVrs)
        jsonObject.put("ANDROID_SDK", androidSdk)
        jsonObject.put("CLIENT_VRS_CODE", clientVrsCode)
        jsonObject.put("COHORT_ID", cohortId)
        jsonObject.put("REPORT_CONFIG_REVISION", reportConfigRevision)
        jsonObject.put("REPORT_CONFIG_ID", reportConfigId)
        jsonObject.put("CONFIG_HASH", configHash)
        // reflection is put as a String, so in the serialized JSON it appears as one escaped text
        // value, not as a nested object.
        jsonObject.put("REFLECTION", reflection)
    }
}
