package util

import android.telephony.TelephonyManager
import org.json.JSONObject

/**
 * Small helpers for telephony facts and for the optional JSON fields of stored results and configs.
 */
object TelephonyUtils {

    /** The network operator's name, empty when there is none. */
    @JvmStatic
    fun getOperatorName(tm: TelephonyManager?): String = tm?.networkOperatorName ?: ""

    /**
     * These getters delegate to JsonUtils: an absent or JSON-null key gives null.
     */
    @JvmStatic
    fun getInt(key: String, json: JSONObject): Int? = optInteger(key, json)

    /**
     * Behaves exactly as getLongOrNull, as the three string getters also match.
     */
    @JvmStatic
    fun getLong(key: String, json: JSONObject): Long? = optNullableLong(key, json)

    @JvmStatic
    fun getLongOrNull(key: String, json: JSONObject): Long? = optNullableLong(key, json)

    @JvmStatic
    fun getString(key: String, json: JSONObject): String? = optNullableString(key, json)

    @JvmStatic
    fun getStringOrNull(key: String, json: JSONObject): String? = optNullableString(key, json)

    @JvmStatic
    fun getNullableString(key: String, json: JSONObject): String? = optNullableString(key, json)

    /** An absent key reads as false. */
    @JvmStatic
    fun getBoolean(key: String, json: JSONObject): Boolean = json.optBoolean(key, false)

    /**
     * All three put methods skip a null value and keep any existing entry for the key.
     */
    @JvmStatic
    fun putValue(json: JSONObject, key: String, value: Any?) {
        json.putNullable(key, value)
    }

    @JvmStatic
    fun putNullableString(json: JSONObject, key: String, value: Any?) {
        json.putNullable(key, value)
    }

    @JvmStatic
    fun putIfNotNull(json: JSONObject, key: String, value: Any?) {
        json.putNullable(key, value)
    }
}
