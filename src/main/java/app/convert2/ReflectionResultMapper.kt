/*
 * Writes a ReflectionResult as JSON, adding version, cohort, report-config and reflection fields
 * under uppercase keys to the header that BaseResultMapper.map builds. reverse reads the header
 * back with parseHeader and reads the rest with the same keys.
 */
package app.convert2

import org.json.JSONObject
import results.ReflectionResult

class ReflectionResultMapper : BaseResultMapper<ReflectionResult>() {

    override fun map(input: ReflectionResult): JSONObject {
        val json = super.map(input)
        // reverse takes timeOfResult from parseHeader, not from this TIME key.
        json.put("TIME", input.timeOfResult)
        json.put("APP_VRS_CODE", input.appVrsCode)
        json.put("DC_VRS_CODE", input.dcVrsCode)
        json.put("DB_VRS_CODE", input.dbVrsCode)
        json.put("ANDROID_VRS", input.androidVrs)
        json.put("ANDROID_SDK", input.androidSdk)
        json.put("CLIENT_VRS_CODE", input.clientVrsCode)
        json.put("COHORT_ID", input.cohortId)
        json.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        json.put("REPORT_CONFIG_ID", input.reportConfigId)
        json.put("CONFIG_HASH", input.configHash)
        json.put("REFLECTION", input.reflection)

        return json
    }

    override fun reverse(
        jsonObject: JSONObject
    ): ReflectionResult {
        // Each getString, getInt or getLong below throws a JSONException when its key is absent or
        // cannot be converted, so reverse needs every key that map writes.
        val base = parseHeader(jsonObject)

        return ReflectionResult(
            dataEndpoint = base.dataEndpoint,
            id = base.id,
            taskName = base.taskName,
            jobType = base.jobType,
            taskId = base.taskId,
            timeOfResult = base.timeOfResult,
            appVrsCode = jsonObject.getString("APP_VRS_CODE"),
            dcVrsCode = jsonObject.getString("DC_VRS_CODE"),
            dbVrsCode = jsonObject.getInt("DB_VRS_CODE"),
            androidVrs = jsonObject.getString("ANDROID_VRS"),
            androidSdk = jsonObject.getString("ANDROID_SDK"),
            clientVrsCode = jsonObject.getLong("CLIENT_VRS_CODE"),
            cohortId = jsonObject.getString("COHORT_ID"),
            reportConfigRevision = jsonObject.getInt("REPORT_CONFIG_REVISION"),
            reportConfigId = jsonObject.getInt("REPORT_CONFIG_ID"),
            configHash = jsonObject.getString("CONFIG_HASH"),
            reflection = jsonObject.getString("REFLECTION")
        )
    }
}
