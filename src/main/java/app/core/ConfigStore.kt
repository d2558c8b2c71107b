package app.core

import android.content.Context
import app.config.ConfigResult
import app.config.DefaultTaskItemConfigs
import app.config.MeasurementConfig
import app.config.SdkConfig
import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.parsing.ConfigMapper
import task.stats.ConfigRepository

/**
 * Holds the configuration in use and keeps its JSON in shared preferences, so a restart reads back
 * the last one saved. Until a configuration is loaded or saved, [config] is the built-in default:
 * no data endpoint, the default measurement settings and the default tasks.
 */
class ConfigStore(
    private val context: Context,
    private val configMapper: ConfigMapper
) : ConfigRepository {

    /**
     * Volatile so that a configuration saved on one thread is seen by readers on other threads.
     */
    @Volatile
    private var current: SdkConfig = SdkConfig(
        "",
        MeasurementConfig.DefaultConfigFactory.create(),
        TaskSchedulerConfig(TaskConfig(), DefaultTaskItemConfigs.list, true)
    )

    /** The configuration in use. */
    val config: SdkConfig
        /**
         * Java callers see currentConfig(), because getConfig() is already taken by the override
         * below.
         */
        @JvmName("currentConfig") get() = current

    @Volatile
    private var loaded = false

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun getConfig(): SdkConfig = current

    override fun getTaskSchedulerConfig(): TaskSchedulerConfig = config.taskSchedulerConfig

    override fun isConfigLoaded(): Boolean = loaded

    override fun loadConfig() {
        val stored = preferences.getString(KEY_CONFIG, null)
        val result = stored?.let { configMapper.map(it) }
        // With no stored JSON, or stored JSON that fails to parse, current stays as it is, yet
        // loaded still becomes true.
        if (result is ConfigResult.Success) {
            current = result.config
        }
        loaded = true
    }

    override fun saveConfig(result: ConfigResult.Success) {
        // Memory is updated first. apply() writes to disk later, so the stored copy can trail the
        // configuration in use.
        current = result.config
        loaded = true
        // The JSON the configuration was parsed from is stored, so loadConfig parses exactly that
        // text again.
        preferences.edit().putString(KEY_CONFIG, result.config.source).apply()
    }

    override fun setLastUpdateTime(key: String, time: Long) {
        // One entry per key, e.g. key "tasks" is kept under "last_update_tasks".
        preferences.edit().putLong(KEY_LAST_UPDATE + key, time).apply()
    }

    companion object {
        const val PREFERENCES = "engine_config"
        const val KEY_CONFIG = "config_json"
        const val KEY_LAST_UPDATE = "last_update_"
    }
}
