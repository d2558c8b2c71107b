/*
 * Converts test server lists to and from JSON arrays of endpoint and name objects, and builds a
 * CellConfig from an optional JSON object. The JSON methods catch JSONException, report it to the
 * crash reporter and return an empty value or the caller-supplied default, so callers never
 * receive that exception. isAllUpperCase is a standalone string check that does not touch JSON.
 */
package app.mapping

import app.config.CellConfig
import app.config.TestServer
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.TelephonyUtils
import util.optNullableLong
import util.putNullable
import java.util.Locale

class ServerConfigMapper (
    private val crashReporter: CrashReporter
) {
    companion object {
        // True when every UTF-8 byte of the upper-cased string is an ASCII letter A-Z.
        fun isAllUpperCase(str: String): Boolean {
            // An empty string yields true, and "ab1" yields false; a non-ASCII letter such as é
            // upper-cases to multi-byte UTF-8 whose bytes fall outside A-Z, so it also yields
            // false.
            return str.uppercase(Locale.getDefault()).toByteArray().all { it >= 'A'.code.toByte() && it <= 'Z'.code.toByte() }
        }
    }

    fun serializeServers(servers: List<TestServer>): JSONArray {
        return try {
            val jsonArray = JSONArray()
            for (server in servers) {
                jsonArray.put(JSONObject().apply {
                    put("endpoint", server.endpoint)
                    put("name", server.name)
                })
            }
            jsonArray
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            JSONArray()
        }
    }

    /**
     * Each field falls back to default on its own: {"freshness_ms":5000} keeps the default min and
     * max NRARFCN and changes only the freshness. A null object returns default without reporting
     * anything.
     */
    fun parseCellConfig(
        jsonObject: JSONObject?,
        default: CellConfig
    ): CellConfig {
        return when {
            null == jsonObject -> default
            else -> try {
                CellConfig(
                    optNullableLong(
                            "nr_cell_min_nrarfcn",
                            jsonObject
                        )
                        ?: default.minNrarfcn,
                    optNullableLong(
                            "nr_cell_max_nrarfcn",
                            jsonObject
                        )
                        ?: default.maxNrarfcn,
                    optNullableLong("freshness_ms", jsonObject)
                        ?: default.freshnessMs
                )
            } catch (ex: JSONException) {
                crashReporter.reportThrowable(ex)
                default
            }
        }
    }

    /**
     * Both endpoint and name are required for every element; one element missing name makes the
     * whole result an empty list rather than a partial one.
     */
    fun parseServers(jsonArray: JSONArray): List<TestServer> {
        return try {
            val servers = ArrayList<TestServer>()

            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                while (i < size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val endpoint = jsonObject.getString("endpoint")
                    val name = jsonObject.getString("name")
                    val server = TestServer(endpoint = endpoint, name = name)
                    servers.add(server)
                    i++
                }
            }

            servers
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            emptyList()
        }
    }
}
