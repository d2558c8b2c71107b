/*
 * Converts video test configs and InnerTube client settings between model objects and JSON. Single
 * video entries pass through the static parse and serialize helpers. The instance methods handle
 * config lists and the InnerTube object, and they report JSONException to the crash reporter.
 * Parsing the InnerTube object merges the JSON over a caller-supplied default, so absent keys keep
 * their default values.
 */
package app.mapping

import app.config.InnerTubeConfig
import app.config.VideoConfigItem
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import defaults.VideoDefaults
import util.TelephonyUtils
import util.optNullableLong
import util.putNullable
import video.measurement.VideoManifest
import java.util.Locale

class VideoConfigMapper(
    private val crashReporter: CrashReporter
)
{
    companion object {
        fun serializeVideoTestConfig(videoTestConfig: VideoConfigItem): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("probability", videoTestConfig.probability)
            jsonObject.put("quality", videoTestConfig.quality)
            jsonObject.put("resource", videoTestConfig.resource)
            jsonObject.put("routine", videoTestConfig.routine)
            jsonObject.put("manifest", videoTestConfig.manifest)
            jsonObject.put("ignore_device_screen_resolution_probability", videoTestConfig.ignoreDeviceScreenResolutionProbability)
            return jsonObject
        }

        /**
         * quality, resource and routine are required and throw JSONException when absent;
         * probability defaults to 0 here, unlike -1 in the throughput mappers, and the
         * screen-resolution probability defaults to -1.
         */
        fun parseVideoTestConfig(jsonObject: JSONObject): VideoConfigItem {
            val probability = jsonObject.optInt("probability", 0)
            val quality = jsonObject.getString("quality")
            val resource = jsonObject.getString("resource")
            val routine = jsonObject.getString("routine")
            // The name is upper-cased before lookup, so "abc" matches a constant ABC; a missing or
            // unknown name makes valueOf throw, and catching any Exception substitutes
            // VideoDefaults.manifest instead of failing the whole entry.
            val manifest = try {
                VideoManifest.valueOf(jsonObject.optString("manifest").uppercase(Locale.getDefault()))
            } catch (ex: Exception) {
                VideoDefaults.manifest
            }
            val ignoreDeviceScreenResolutionProbability = jsonObject.optInt("ignore_device_screen_resolution_probability", -1)
            return VideoConfigItem(probability, quality, resource, routine, manifest, ignoreDeviceScreenResolutionProbability)
        }
    }

    /**
     * A JSONException from any entry discards the partial array and returns an empty one.
     */
    fun serializeVideoTestConfigs(videoTestConfigs: List<VideoConfigItem>): JSONArray {
        return try {
            val jsonArray = JSONArray()
            for (videoTestConfig in videoTestConfigs) {
                jsonArray.put(serializeVideoTestConfig(videoTestConfig))
            }
            jsonArray
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            JSONArray()
        }
    }

    /**
     * Each key falls back separately: JSON that holds only client_version keeps the default url,
     * key, client name and user agent. A null object returns default without any report.
     */
    fun parseInnerTubeConfig(
        jsonObject: JSONObject?,
        default: InnerTubeConfig
    ): InnerTubeConfig {
        return when {
            null == jsonObject -> default
            else -> {
                try {
                    InnerTubeConfig(
                        TelephonyUtils.getStringOrNull("url", jsonObject) ?: default.url,
                        TelephonyUtils.getStringOrNull("key", jsonObject) ?: default.key,
                        TelephonyUtils.getStringOrNull("client_name", jsonObject) ?: default.clientName,
                        TelephonyUtils.getStringOrNull("client_version", jsonObject) ?: default.clientVersion,
                        TelephonyUtils.getStringOrNull("user_agent", jsonObject) ?: default.userAgent
                    )
                } catch (ex: JSONException) {
                    // The report message embeds the whole input JSON so the failing payload can be
                    // inspected.
                    crashReporter.reportException(
                        ex,
                        "Can't mapTo() to InnerTubeConfig for input: $jsonObject"
                    )

                    return default
                }
            }
        }
    }

    /**
     * Writes the keys that parseInnerTubeConfig reads, so the result parses back; only user_agent
     * goes through putNullable.
     */
    fun innerTubeConfigToJson(input: InnerTubeConfig): JSONObject {
        return try {
            val innerTubeJson = JSONObject()
            innerTubeJson.put("url", input.url)
            innerTubeJson.put("key", input.key)
            innerTubeJson.put("client_name", input.clientName)
            innerTubeJson.put("client_version", input.clientVersion)
            innerTubeJson.putNullable("user_agent", input.userAgent)

            innerTubeJson
        } catch (ex: JSONException) {
            crashReporter.reportThrowable(ex)
            JSONObject()
        }
    }
}
