package app.parsing

import app.config.ConfigResult
import app.config.DefaultTaskItemConfigs
import app.config.MeasurementConfig
import app.config.SdkConfig
import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.config2.DataUsageLimits
import app.net.ConfigFetcher
import app.taskitems.TaskItemConfigMapper
import org.json.JSONObject

/**
 * Parses a downloaded configuration: "data_endpoint", "measurement_config" over the built-in
 * defaults of [MeasurementConfig.DefaultConfigFactory], and the tasks through [configFetcher].
 * Text that is not a JSON object gives a [ConfigResult.Failure].
 */
class ConfigMapper(
    private val configFetcher: ConfigFetcher,
    private val taskItemConfigMapper: TaskItemConfigMapper
) {

    fun map(configJson: String): ConfigResult {
        return try {
            val json = JSONObject(configJson)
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
            ConfigResult.Success(
                SdkConfig(json.optString("data_endpoint", ""), measurementConfig, taskSchedulerConfig, configJson)
            )
        } catch (e: Exception) {
            ConfigResult.Failure(e)
        }
    }
}
