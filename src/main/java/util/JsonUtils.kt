package util

import org.json.JSONArray
import org.json.JSONObject

/*
 * Reads and writes optional JSON values: an absent or JSON-null key reads as null, a null value is
 * not written.
 */

fun optNullableString(key: String, json: JSONObject): String? =
    if (json.has(key) && !json.isNull(key)) json.getString(key) else null

/**
 * A present value that is not a number still makes getInt throw.
 */
fun optInteger(key: String, json: JSONObject): Int? =
    if (json.has(key) && !json.isNull(key)) json.getInt(key) else null

fun optNullableLong(key: String, json: JSONObject): Long? =
    if (json.has(key) && !json.isNull(key)) json.getLong(key) else null

/**
 * Read as a double and narrowed, so precision beyond a float is lost.
 */
fun optNullableFloat(key: String, json: JSONObject): Float? =
    if (json.has(key) && !json.isNull(key)) json.getDouble(key).toFloat() else null

/**
 * A null value leaves any existing entry for the key untouched; returns the object for chaining.
 */
fun JSONObject.putNullable(key: String, value: Any?): JSONObject {
    if (value != null) {
        put(key, value)
    }
    return this
}

/** The strings of a JSON array, in order; a null array gives an empty list. */
fun toStringList(array: JSONArray?): List<String> {
    if (array == null) return emptyList()
    return (0 until array.length()).map { array.getString(it) }
}

/**
 * isNull is also true for an absent key, so absent and JSON null both give null.
 */
fun optNullableDouble(key: String, json: JSONObject): Double? =
    if (json.isNull(key)) null else json.getDouble(key)
