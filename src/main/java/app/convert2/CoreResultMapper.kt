/*
 * Converts a PingResult to JSON and back, handing each DeviceSnapshot to the item mapper passed to
 * the constructor. map writes the common header plus the snapshots under CORE_RESULT_ITEMS, and
 * reverse reads that key back into a list.
 */
package app.convert2

import org.json.JSONArray
import org.json.JSONObject
import result.DeviceSnapshot
import result.PingResult
import util.optNullableString

internal class CoreResultMapper(
    coreResultItemMapper: CoreResultItemMapper,
) : BaseResultMapper<PingResult>() {

    private val coreItemMapper: BaseResultMapper<DeviceSnapshot> = coreResultItemMapper

    override fun reverse(input: JSONObject): PingResult {
        input.let {
            val header = parseHeader(it)
            val itemsJson = optNullableString("CORE_RESULT_ITEMS", it)
            val items = arrayListOf<DeviceSnapshot>()

            // Each array element is fetched as a string and parsed into its own JSONObject before
            // the item mapper sees it.
            if (itemsJson != null) {
                val itemsJsonArray = JSONArray(itemsJson)
                for (index in 0 until itemsJsonArray.length()) {
                    val coreResultItem = JSONObject(itemsJsonArray.getString(index))
                    items.add(coreItemMapper.reverse(coreResultItem))
                }
            } else {
                // Without CORE_RESULT_ITEMS the whole object is read as one snapshot, so this path
                // yields exactly one item.
                items.add(coreItemMapper.reverse(input))
            }

            return PingResult(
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

    override fun map(input: PingResult): JSONObject {
        return super.map(input).apply {
            val jsonArray = JSONArray()
            for (item in input.items) {
                jsonArray.put(item.toJson())
            }
            put("CORE_RESULT_ITEMS", jsonArray)
        }
    }
}
