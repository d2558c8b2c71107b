/*
 * Converts a latency result to JSON and back. The header comes from the base mapper, next to the
 * network type, the lowest median, a per-server array and optional details. reverse reads each of
 * these from the same keys.
 */
package app.convert2

import app.latency.LatencyItem
import org.json.JSONArray
import org.json.JSONObject
import results.LatencyResultItem
import util.optNullableLong
import util.optNullableString
import util.putNullable

/**
 * Maps the latency job's result to JSON and back: the lowest median latency, the network type the
 * job began on, each server's median latency and the per-server details.
 */
class LatencyResultMapper : BaseResultMapper<LatencyResultItem>() {

    override fun map(input: LatencyResultItem): JSONObject {
        return super.map(input).apply {
            put("latency_network_type", input.networkType)
            putNullable("latency_min_median", input.minMedianLatency)
            // Each server becomes an object with its URL under "server" and its latency under
            // "latency"; for example, two servers give a two-element array that reverse reads back
            // in the same order.
            put("latency_items", JSONArray(input.items.map {
                JSONObject().put("server", it.serverUrl).put("latency", it.latencyMs)
            }))
            putNullable("latency_details", input.details)
        }
    }

    override fun reverse(input: JSONObject): LatencyResultItem {
        val base = parseHeader(input)
        // getJSONArray throws when latency_items is missing, so every stored result must carry the
        // array, even an empty one.
        val items = input.getJSONArray("latency_items")
        return LatencyResultItem(
            base.id,
            base.taskId,
            base.taskName,
            base.jobType,
            base.dataEndpoint,
            base.timeOfResult,
            input.getInt("latency_network_type"),
            optNullableLong("latency_min_median", input),
            (0 until items.length()).map {
                items.getJSONObject(it).let { item -> LatencyItem(item.getString("server"), item.getLong("latency")) }
            },
            optNullableString("latency_details", input)
        )
    }
}
