/*
 * Converts a public IP result by adding its own fields to the base mapper's JSON through
 * addToJson. It reads the result back from the header plus the PUBLIC_IP key.
 */
package app.convert2

import org.json.JSONObject
import results.PublicIpResult
import util.optNullableString

/**
 * Maps the public IP job's result to and from JSON.
 */
class PublicIpResultMapper : BaseResultMapper<PublicIpResult>() {

    override fun map(input: PublicIpResult): JSONObject = super.map(input).also { input.addToJson(it) }

    /**
     * Besides the header, only the PUBLIC_IP key is read, so the address must be stored under that
     * key to come back.
     */
    override fun reverse(input: JSONObject): PublicIpResult {
        val header = parseHeader(input)
        return PublicIpResult(
            id = header.id,
            taskId = header.taskId,
            timeOfResult = header.timeOfResult,
            taskName = header.taskName,
            jobType = header.jobType,
            dataEndpoint = header.dataEndpoint,
            publicIp = optNullableString("PUBLIC_IP", input),
        )
    }
}
