package app.convert2

import org.json.JSONObject
import t9.WifiOnTriggerType
import v6.putNullableString

/**
 * Maps traceroute hop records (type WifiOnTriggerType) to and from JSON on top of the shared
 * header.
 */
class TracerouteResult : BaseResultMapper<WifiOnTriggerType>() {

    override fun toJson(item: WifiOnTriggerType): JSONObject {
        return  super.toJson(item).apply {
            put("TIME", item.time)
            putNullableString("JOB_RESULT_TRACEROUTE_HOP", item.hop)
            putNullableString("JOB_RESULT_TRACEROUTE_ENDPOINT", item.endpoint)
            putNullableString("JOB_RESULT_TRACEROUTE_IP", item.ip)
        }
    }

    override fun parse(input: JSONObject): WifiOnTriggerType = fromJson(input)

    companion object {
        // optString never throws. An absent key gives an empty string, not null, so a hop written
        // without a value reads back as empty.
        fun fromJson(json: JSONObject): WifiOnTriggerType {
            val base = BaseResultMapper.parseHeader(json)
            val hop = json.optString("JOB_RESULT_TRACEROUTE_HOP")
            val endpoint = json.optString("JOB_RESULT_TRACEROUTE_ENDPOINT")
            val ip = json.optString("JOB_RESULT_TRACEROUTE_IP")
            // The time is taken from the parsed header, not from the "TIME" key written in toJson.
            return WifiOnTriggerType(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                taskName = base.taskName,
                jobType = base.jobType,
                dataEndpoint2 = base.dataEndpoint2,
                time = base.timeOfResult,
                hop = hop,
                endpoint = endpoint,
                ip = ip
            )
        }
    }
}
