package app.convert2

import org.json.JSONObject
import t9.WifiInformationRecord
import v6.getNullableString
import v6.putNullableString

/**
 * Adds the single Wi-Fi information elements field to the shared header.
 */
class WifiInformationResult : BaseResultMapper<WifiInformationRecord>() {

    override fun toJson(item: WifiInformationRecord): JSONObject {
        return super.toJson(item).apply {
            putNullableString("wifi_information_elements", item.informationElements)
        }
    }

    override fun parse(input: JSONObject): WifiInformationRecord = fromJson(input)

    companion object {
        fun fromJson(json: JSONObject): WifiInformationRecord {
            val base = BaseResultMapper.parseHeader(json)
            // Optional. A missing key yields null rather than throwing.
            val ie = getNullableString("wifi_information_elements", json)
            return WifiInformationRecord(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                timeOfResult = base.timeOfResult,
                taskName = base.taskName,
                dataEndpoint2 = base.dataEndpoint2,
                jobType = base.jobType,
                informationElements = ie
            )
        }
    }
}
