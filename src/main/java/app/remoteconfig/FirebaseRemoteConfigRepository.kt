/*
 * Fetches remote parameters with fixed fetch settings and local defaults, then turns the active
 * values into RocketConfig and CoverageConfig objects. fetchConfig has to run first: it installs
 * the defaults, which apply until a fetch succeeds. The fetch outcome reaches callers only through
 * RemoteConfigCallback. getRocketConfig adds its own fallback for a blank or unparsable JSON
 * string.
 */
package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import configmapper.FirebaseConfigMapper
import configmodel.CoverageConfig
import configmodel.RocketConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Firebase Remote Config implementation of RemoteConfigRepository.
 */
class FirebaseRemoteConfigRepository(
    val remoteConfig: FirebaseRemoteConfig,
    val configMapper: FirebaseConfigMapper
) : RemoteConfigRepository {

    /**
     * Applies settings and defaults again on every call, then starts fetchAndActivate; the outcome
     * arrives later on the task listeners, not when this returns.
     */
    override fun fetchConfig(callback: RemoteConfigCallback) {
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)  // 1 hour cache
            .setFetchTimeoutInSeconds(10)    // 10 second timeout
            .build()

        remoteConfig.setConfigSettingsAsync(settings)

        // Set default values
        val defaults = mapOf<String, Any>(
            "coverage_tab_coverage_default_zoom" to 12,
            "coverage_tab_coverage_min_zoom" to 4,
            "coverage_tab_coverage_max_zoom" to 15,
            "coverage_tab_network_rank_min_zoom" to 11,
            "coverage_tab_network_rank_max_zoom" to 13,
            "coverage_tab_5g_enabled" to false,
            "rocket_speed_config" to try {
                JSONObject().apply {
                    put("enabled", false)
                    put("maximum_latency_ms", 30L)
                    put("minimum_download_kb", 300000L)
                    put("minimum_upload_kb", 150000L)
                }
            } catch (e: JSONException) {
                JSONObject()
            }
        )
        remoteConfig.setDefaultsAsync(defaults)

        // On a failed task both listeners run, so the callback gets onConfigFetched(false) and
        // also onConfigFetchFailed with the exception; a successful task only reaches
        // onConfigFetched(true).
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    callback.onConfigFetched(true)
                } else {
                    callback.onConfigFetched(false)
                }
            }
            .addOnFailureListener { exception ->
                callback.onConfigFetchFailed(exception)
            }
    }

    /**
     * Any missing key or value org.json cannot convert throws JSONException, which leads to the
     * same defaults as a blank string.
     */
    override fun getRocketConfig(): RocketConfig {
        // Reads every parameter once before the lookup
        remoteConfig.all.toString()
        val rocketConfigJson = remoteConfig.getString("rocket_speed_config")
        
        // Handle empty or invalid JSON
        if (rocketConfigJson.isNullOrBlank()) {
            return RocketConfig(
                enabled = false,
                minDownloadKb = 300000L,
                minUploadKb = 150000L,
                maxPingMs = 30L
            )
        }
        
        return try {
            val json = JSONObject(rocketConfigJson)
            // JSON names differ from the field names, for example maximum_latency_ms feeds
            // maxPingMs.
            RocketConfig(
                enabled = json.getBoolean("enabled"),
                minDownloadKb = json.getLong("minimum_download_kb"),
                minUploadKb = json.getLong("minimum_upload_kb"),
                maxPingMs = json.getLong("maximum_latency_ms")
            )
        } catch (e: JSONException) {
            // Defaults if parsing fails
            RocketConfig(
                enabled = false,
                minDownloadKb = 300000L,
                minUploadKb = 150000L,
                maxPingMs = 30L
            )
        }
    }

    /**
     * Not an override, so callers need this concrete type. Each zoom is read as a Long and
     * narrowed with toInt. With only defaults active this gives default 12, min 4, max 15, network
     * rank 11 to 13, and 5G off.
     */
    fun getCoverageConfig(): CoverageConfig {
        // Reads every parameter once before the lookups
        remoteConfig.all.toString()
        return CoverageConfig(
            defaultZoom = remoteConfig.getLong("coverage_tab_coverage_default_zoom").toInt(),
            minZoom = remoteConfig.getLong("coverage_tab_coverage_min_zoom").toInt(),
            maxZoom = remoteConfig.getLong("coverage_tab_coverage_max_zoom").toInt(),
            is5GEnabled = remoteConfig.getBoolean("coverage_tab_5g_enabled"),
            minNetworkRankZoom = remoteConfig.getLong("coverage_tab_network_rank_min_zoom").toInt(),
            maxNetworkRankZoom = remoteConfig.getLong("coverage_tab_network_rank_max_zoom").toInt()
        )
    }
}
