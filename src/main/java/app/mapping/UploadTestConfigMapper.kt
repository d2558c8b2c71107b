/*
 * Converts upload throughput test configs between JSON arrays and lists, following the download
 * mapper's pattern but adding an HTTP method and a URL suffix range to each entry. map parses each
 * array element in order through parseUploadTestConfig, and reverse writes each config through
 * serializeUploadTestConfig. A JSONException anywhere is reported to the crash reporter and
 * replaced by an empty result.
 */
package app.mapping

import app.config.ThroughputUploadTestConfig
import app.convert2.DataMapper
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import util.TelephonyUtils
import app.measurement.TestSize
import util.optNullableLong
import util.putNullable

class UploadTestConfigMapper(private val crashReporter: CrashReporter) : DataMapper<JSONArray, List<ThroughputUploadTestConfig>> {
    companion object {
        /**
         * Uses the same keys that parseUploadTestConfig reads, so a serialized entry parses back;
         * test_size becomes the numeric value of the TestSize.
         */
        fun serializeUploadTestConfig(uploadTestConfig: ThroughputUploadTestConfig): JSONObject {
            val jsonObject = JSONObject()

            jsonObject.put("url", uploadTestConfig.uploadUrl)
            jsonObject.put("http_method", uploadTestConfig.uploadHttpMethod)
            jsonObject.putNullable("timeout_ms", uploadTestConfig.uploadTimeoutMs)
            jsonObject.put("url_suffix_range", uploadTestConfig.uploadUrlSuffixRange)
            jsonObject.putNullable("monitor_collection_rate_ms",
                uploadTestConfig.uploadMonitorCollectionRateMs
            )
            jsonObject.put("test_size", uploadTestConfig.testSize.numberValue)
            jsonObject.putNullable("probability", uploadTestConfig.probability)

            return jsonObject
        }

        /**
         * url, http_method, url_suffix_range and test_size are required and throw JSONException
         * when absent; timeout_ms defaults to 25000 ms and monitor_collection_rate_ms defaults to
         * 0.
         */
        fun parseUploadTestConfig(jsonObject: JSONObject): ThroughputUploadTestConfig {
            val url = jsonObject.getString("url")
            val httpMethod = jsonObject.getString("http_method")
            val timeoutMs = optNullableLong("timeout_ms", jsonObject) ?: 25000L
            val urlSuffixRange = jsonObject.getInt("url_suffix_range")
            val monitorCollectionRateMs =
                optNullableLong("monitor_collection_rate_ms", jsonObject)
                    ?: 0L
            val testSize = TestSize.getTestSizeFromInt(jsonObject.getInt("test_size"))
            // optInt also yields -1 when probability is present but cannot be converted to an int.
            val probability = jsonObject.optInt("probability", -1)

            return ThroughputUploadTestConfig(
                url,
                httpMethod,
                timeoutMs,
                urlSuffixRange,
                monitorCollectionRateMs,
                testSize,
                probability
            )
        }
    }

    override fun reverse(input: List<ThroughputUploadTestConfig>): JSONArray {
        return try {
            val uploadTestConfigs = JSONArray()
            for (item in input) {
                uploadTestConfigs.put(serializeUploadTestConfig(item))
            }

            uploadTestConfigs
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            JSONArray()
        }
    }

    /**
     * Any failing element empties the whole result: if the last of four entries lacks http_method,
     * none of the four is returned.
     */
    override fun map(jsonArray: JSONArray): ArrayList<ThroughputUploadTestConfig> {
        return try {
            val uploadTestConfigs: MutableList<ThroughputUploadTestConfig> = ArrayList()

            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                while (i < size) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val item =
                        parseUploadTestConfig(
                            jsonObject
                        )
                    uploadTestConfigs.add(item)
                    i++
                }
            }
            // The cast succeeds because the list was created as an ArrayList; only its declared
            // type is MutableList.
            uploadTestConfigs as ArrayList<ThroughputUploadTestConfig>
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            ArrayList()
        }
    }
}
