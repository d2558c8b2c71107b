/*
 * Turns configuration text into an SdkConfig in a fixed order. The top-level measurement config is
 * merged over built-in defaults first, because the task scheduler parse then receives it along
 * with its default scheduler config and data-usage limits. The test-server settings are read last,
 * key by key over the no-test-servers defaults, and the raw text is kept in the result. Any
 * Exception thrown on the way, from the JSON parser or from a collaborator, is caught and returned
 * as a Failure instead of propagating.
 */
package app.parsing

import app.config.ConfigResult
import app.config.DefaultTaskItemConfigs
import app.config.MeasurementConfig
import app.config.SdkConfig
import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.config.TestConfig
import app.config2.DataUsageLimits
import app.mapping.ServerConfigMapper
import app.net.ConfigFetcher
import app.taskitems.TaskItemConfigMapper
import org.json.JSONObject

/**
 * Parses a downloaded configuration: "data_endpoint", "measurement_config" over the built-in
 * defaults of [MeasurementConfig.DefaultConfigFactory], the tasks through [configFetcher], and the
 * speed test's servers from "test_config". Text that is not a JSON object gives a
 * [ConfigResult.Failure].
 */
class ConfigMapper(
    private val configFetcher: ConfigFetcher,
    private val taskItemConfigMapper: TaskItemConfigMapper,
    private val serverConfigMapper: ServerConfigMapper
) {

    fun map(configJson: String): ConfigResult {
        return try {
            val json = JSONObject(configJson)
            // A missing or non-object "measurement_config" gives the defaults unchanged, because
            // mapMeasurementConfig returns its fallback for null.
            val measurementConfig = taskItemConfigMapper.mapMeasurementConfig(
                json.optJSONObject("measurement_config"),
                MeasurementConfig.DefaultConfigFactory.create()
            )
            val taskSchedulerConfig = configFetcher.parseConfig(
                json,
                TaskSchedulerConfig(TaskConfig(), DefaultTaskItemConfigs.list, true),
                measurementConfig,
                DataUsageLimits()
            )
            // A missing "test_config" becomes an empty object, so every threshold, the selection
            // method and each server list take the defaults. A server key holding an empty array
            // is still non-null, so it replaces that default list with whatever the mapper returns
            // for it.
            val testConfig = SdkConfig.NO_TEST_SERVERS.let { default ->
                val test = json.optJSONObject("test_config") ?: JSONObject()
                TestConfig(
                    test.optInt("server_selection_latency_threshold", default.serverSelectionLatencyThreshold),
                    test.optInt("server_selection_latency_threshold_2g", default.serverSelectionLatencyThreshold2g),
                    test.optInt("server_selection_latency_threshold_2gp", default.serverSelectionLatencyThreshold2gp),
                    test.optInt("server_selection_latency_threshold_3g", default.serverSelectionLatencyThreshold3g),
                    test.optInt("server_selection_latency_threshold_3gp", default.serverSelectionLatencyThreshold3gp),
                    test.optInt("server_selection_latency_threshold_4g", default.serverSelectionLatencyThreshold4g),
                    test.optString("server_selection_method", default.serverSelectionMethod),
                    test.optJSONArray("download_servers")?.let { serverConfigMapper.parseServers(it) } ?: default.downloadServers,
                    test.optJSONArray("upload_servers")?.let { serverConfigMapper.parseServers(it) } ?: default.uploadServers,
                    test.optJSONArray("latency_servers")?.let { serverConfigMapper.parseServers(it) } ?: default.latencyServers
                )
            }
            // A config without "data_endpoint" gets an empty endpoint rather than failing.
            ConfigResult.Success(
                SdkConfig(json.optString("data_endpoint", ""), measurementConfig, taskSchedulerConfig, testConfig, configJson)
            )
        } catch (e: Exception) {
            ConfigResult.Failure(e)
        }
    }
}
