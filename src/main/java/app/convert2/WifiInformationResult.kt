/*
 * Maps a WifiInformationRecord to JSON by adding one wifi_information_elements value to the shared
 * header with putNullable. It rebuilds the record by parsing that header and reading the key back
 * with optNullableString.
 */
package app.convert2

import org.json.JSONObject
import results.WifiInformationRecord
import util.optNullableString
import util.putNullable

class WifiInformationResult : BaseResultMapper<WifiInformationRecord>() {

    override fun map(item: WifiInformationRecord): JSONObject {
        return super.map(item).apply {
            putNullable("wifi_information_elements", item.informationElements)
        }
    }

    override fun reverse(input: JSONObject): WifiInformationRecord = fromJson(input)

    companion object {
        // Apart from the header, the record carries only the information elements string, passed
        // to the constructor as ie.
        fun fromJson(json: JSONObject): WifiInformationRecord {
            val base = BaseResultMapper.parseHeader(json)
            val ie = optNullableString("wifi_information_elements", json)
            return WifiInformationRecord(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                timeOfResult = base.timeOfResult,
                taskName = base.taskName,
                taskId = base.taskId,
                jobType = base.jobType,
                informationElements = ie
            )
        }
    }
}
