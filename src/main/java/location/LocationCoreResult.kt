package location

import org.json.JSONObject

/**
 * The device location a connection or result was taken at (filled by the result mappers), kept as
 * the JSON it travels in.
 */
class LocationCoreResult(private val json: JSONObject = JSONObject()) {

    /** The location as the JSON string [fromJson] reads. */
    fun toJson(): String = json.toString()

    /**
     * fromJson throws JSONException on text that is not a JSON object; only null gives null.
     */
    companion object {
        /** The location [json] holds; null for no location. */
        @JvmStatic
        fun fromJson(json: String?): LocationCoreResult? = json?.let { LocationCoreResult(JSONObject(it)) }
    }
}
