package app.convert2

import org.json.JSONObject
import results.TracerouteHopResult
import util.putNullable

/**
 * Maps traceroute hop records to and from JSON on top of the shared
 * header.
 */
class TracerouteResult : BaseResultMapper<TracerouteHopResult>() {

    override fun map(item: TracerouteHopResult): JSONObject {
        return  super.map(item).apply {
            put("TIME", item.timeOfResult)
            putNullable("JOB_RESULT_TRACEROUTE_HOP", item.hop)
            putNullable("JOB_RESULT_TRACEROUTE_ENDPOINT", item.endpoint)
            putNullable("JOB_RESULT_TRACEROUTE_IP", item.ip)
        }
    }

    override fun reverse(input: JSONObject): TracerouteHopResult = fromJson(input)

    companion object {
        // optString never throws. An absent or null key reads back as null, so a hop written
        // without a value reads back as null.
        fun fromJson(json: JSONObject): TracerouteHopResult {
            val base = BaseResultMapper.parseHeader(json)
            val hop = if (json.isNull("JOB_RESULT_TRACEROUTE_HOP")) null else json.optString("JOB_RESULT_TRACEROUTE_HOP")
            val endpoint = if (json.isNull("JOB_RESULT_TRACEROUTE_ENDPOINT")) null else json.optString("JOB_RESULT_TRACEROUTE_ENDPOINT")
            val ip = if (json.isNull("JOB_RESULT_TRACEROUTE_IP")) null else json.optString("JOB_RESULT_TRACEROUTE_IP")
            // The time is taken from the parsed header, not from the "TIME" key written in toJson.
            return TracerouteHopResult(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                taskName = base.taskName,
                jobType = base.jobType,
                taskId = base.taskId,
                timeOfResult = base.timeOfResult,
                hop = hop,
                endpoint = endpoint,
                ip = ip
            )
        }
    }
}
