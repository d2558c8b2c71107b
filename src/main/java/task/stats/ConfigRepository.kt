package task.stats

import app.config.ConfigResult
import app.config.SdkConfig
import app.config.TaskSchedulerConfig

/**
 * The engine's current configuration: kept across restarts, with the time each config task last
 * updated it.
 */
interface ConfigRepository {
    fun getConfig(): SdkConfig

    fun getTaskSchedulerConfig(): TaskSchedulerConfig

    fun isConfigLoaded(): Boolean

    fun loadConfig()

    /**
     * Only a successful result can be saved, so a failure leaves the current config.
     */
    fun saveConfig(result: ConfigResult.Success)

    /**
     * The key names which config task's update time is kept.
     */
    fun setLastUpdateTime(key: String, time: Long)
}
