/*
 * Converts a WifiScanResult to JSON and back, nesting each scan item under WIFI_RESULT_ITEMS.
 * Parsing of each item is left to the WifiScanResultItemMapper passed in.
 */
package app.convert2

import org.json.JSONArray
import org.json.JSONObject
import result.WifiScanItem
import result.WifiScanResult
import util.optNullableString

internal class WifiScanResultMapper(
    wifiScanResultItemMapper: WifiScanResultItemMapper,
) : BaseResultMapper<WifiScanResult>() {

    private val wifiItemMapper: BaseResultMapper<WifiScanItem> = wifiScanResultItemMapper

    override fun reverse(input: JSONObject): WifiScanResult {
        input.let {
            val header = parseHeader(it)
            val itemsJson = optNullableString("WIFI_RESULT_ITEMS", it)
            val items = arrayListOf<WifiScanItem>()

            // Unlike CoreResultMapper there is no single-item fallback: a missing
            // WIFI_RESULT_ITEMS gives an empty item list.
            if (itemsJson != null) {
                val itemsJsonArray = JSONArray(itemsJson)
                for (index in 0 until itemsJsonArray.length()) {
                    // Each element is fetched as a string and parsed into a fresh JSONObject
                    // before the item mapper reverses it.
                    val coreResultItem = JSONObject(itemsJsonArray.getString(index))
                    items.add(wifiItemMapper.reverse(coreResultItem))
                }
            }

            return WifiScanResult(
                id = header.id,
                taskId = header.taskId,
                taskName = header.taskName,
                jobType = header.jobType,
                dataEndpoint = header.dataEndpoint,
                timeOfResult = header.timeOfResult,
                items = items,
            )
        }
    }

    override fun map(input: WifiScanResult): JSONObject {
        return super.map(input).apply {
            val jsonArray = JSONArray()
            // Items are serialized with their own toJson rather than through wifiItemMapper.
            for (item in input.items) {
                jsonArray.put(item.toJson())
            }
            put("WIFI_RESULT_ITEMS", jsonArray)
        }
    }
}
