/*
 * Converts download throughput test configs between JSON arrays and lists in both directions, with
 * static helpers handling one object each. map walks the array by index, parses each element with
 * parseDownloadTestConfig and collects the results in order, while reverse serializes each config
 * into a new array. Optional fields fall back to fixed defaults while parsing. Any JSONException
 * is reported to the crash reporter and turned into an empty result instead of being thrown.
 */
package app.mapping

import app.config.ThroughputDownloadTestConfig
import app.convert2.DataMapper
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.TelephonyUtils
import app.measurement.TestSize
import util.optNullableLong
import util.putNullable

class DownloadTestConfigMapper(private val crashReporter: CrashReporter) : DataMapper<JSONArray, List<ThroughputDownloadTestConfig>> {
    companion object {
        /**
         * Throws JSONException when url or test_size is absent, and map catches it; a missing
         * timeout_ms gives 25000 ms, a missing monitor_collection_rate_ms gives 0, and a missing
         * or non-integer probability gives -1.
         */
        fun parseDownloadTestConfig(jsonObject: JSONObject): ThroughputDownloadTestConfig {
            val url = jsonObject.getString("url")
            val downloadTimeoutMs =
                optNullableLong("timeout_ms", jsonObject) ?: 25000L
            val downloadMonitorCollectionRateMs =
                optNullableLong("monitor_collection_rate_ms", jsonObject)
                    ?: 0L
            val testSize = TestSize.getTestSizeFromInt(jsonObject.getInt("test_size"))
            val probability = jsonObject.optInt("probability", -1)
            return ThroughputDownloadTestConfig(
                url, downloadTimeoutMs, downloadMonitorCollectionRateMs, testSize, probability
            )
        }

        /**
         * Writes the same keys that parseDownloadTestConfig reads, so the output can be parsed
         * back; test_size is stored as the numeric value of the TestSize.
         */
        fun serializeDownloadTestConfig(downloadTestConfig: ThroughputDownloadTestConfig): JSONObject {
            val jsonObject = JSONObject()

            jsonObject.put("url", downloadTestConfig.downloadUrl)

            jsonObject.putNullable("timeout_ms", downloadTestConfig.downloadTimeoutMs)

            jsonObject.putNullable("monitor_collection_rate_ms",
                downloadTestConfig.downloadMonitorCollectionRateMs
            )

            jsonObject.put("test_size", downloadTestConfig.testSize.numberValue)

            jsonObject.putNullable("probability", downloadTestConfig.probability)

            return jsonObject
        }
    }

    override fun reverse(input: List<ThroughputDownloadTestConfig>): JSONArray {
        return try {
            val downloadTestConfigs = JSONArray()
            for (item in input) {
                downloadTestConfigs.put(serializeDownloadTestConfig(item))
            }

            downloadTestConfigs
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            JSONArray()
        }
    }

    /**
     * One bad element discards the whole list: for three elements where the second lacks url, the
     * result is empty rather than holding the first config.
     */
    override fun map(jsonArray: JSONArray): ArrayList<ThroughputDownloadTestConfig> {
        return try {
            val downloadTestConfigs = ArrayList<ThroughputDownloadTestConfig>()

            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                while (i < size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val item =
                        parseDownloadTestConfig(
                            jsonObject
                        )
                    downloadTestConfigs.add(item)
                    i++
                }
            }

            downloadTestConfigs
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            ArrayList()
        }
    }
}
