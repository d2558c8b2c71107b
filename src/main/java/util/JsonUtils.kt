@file:JvmName("JsonUtils")

package util

import org.json.JSONObject

/*
 * Optional fields of the result and config JSON: an absent or JSON-null key reads as null, and a
 * null value is not written, so null stays null across a round trip.
 */

fun optNullableString(key: String, json: JSONObject): String? =
    if (json.isNull(key)) null else json.getString(key)

fun optNullableLong(key: String, json: JSONObject): Long? =
    if (json.isNull(key)) null else json.getLong(key)

fun optNullableFloat(key: String, json: JSONObject): Float? =
    if (json.isNull(key)) null else json.getDouble(key).toFloat()

fun optInteger(key: String, json: JSONObject): Int? =
    if (json.isNull(key)) null else json.getInt(key)

fun JSONObject.putNullable(key: String, value: Any?): JSONObject =
    if (value == null) this else put(key, value)
