/*
 * Applies received config JSON and keeps scheduled tasks and triggers in step with the stored
 * config. onConfigReceived merges default task items into the received list and saves the result.
 * Both refresh and an empty or changed data endpoint lead to syncTasks, which reschedules tasks
 * and rebuilds every registered trigger.
 */
package app.config2

import app.config.ConfigResult
import app.config.DefaultTaskItemConfigs
import app.config.MeasurementConfig
import app.config.TaskConfig
import app.config.TaskItemConfig
import app.config.TaskSchedulerConfig
import app.core.ConfigStore
import app.device2.ServiceLocator
import app.mapper.TaskItemConfigMapper
import app.parsing.ConfigMapper
import app.registry.TriggerRegistry
import app.crash.CrashReporter
import org.json.JSONObject
import task.stats.ConfigRepository
import task.stats.DateTimeRepository

class ConfigUpdateTask(
    val configMapper: ConfigMapper,
    configRepository: ConfigRepository,
    val taskScheduler: TaskScheduler,
    val triggerRegistry: TriggerRegistry,
    dateTimeRepository: DateTimeRepository,
    val crashReporter: CrashReporter,
    val taskItemConfigMapper: TaskItemConfigMapper,
    val featureToggler: FeatureToggler
): ConfigTaskBase(configRepository, dateTimeRepository) {

    /**
     * Serves as both the task name and the key for the last update time.
     */
    val backKey = "back"

    override fun run() {

    }

    override fun getName(): String {
        return backKey
    }

    /**
     * Loads the config only if it is not yet loaded, then always resyncs.
     */
    override fun refresh() {

        if(!configRepository.isConfigLoaded()) {
            configRepository.loadConfig()
        }
        syncTasks()
    }

    /**
     * A Failure is reported with the raw JSON, and nothing is saved.
     */
    override fun onConfigReceived(configJson: String) {
        val configResult = configMapper.map(configJson)
        if(configResult is ConfigResult.Success) {
            JSONObject(configJson).toString(4)
            val old = configRepository.getConfig()
            val toSave: ConfigResult.Success

            val newConfig = configResult.config
            MeasurementConfig.DefaultConfigFactory.create()

            val defaultTasks = TaskSchedulerConfig(TaskConfig(), DefaultTaskItemConfigs.list, true)
            val list = ArrayList<TaskItemConfig>()
            // Received items keep their order and win on name clashes, and any missing defaults
            // are appended. Received [A, B] with defaults [B, C] gives [A, B, C].
            list.addAll(newConfig.taskSchedulerConfig.taskItemConfigs)
            // Re-add any default task that the received config does not contain.
            for (b in defaultTasks.taskItemConfigs) {
                var exists = false
                for (c in list) {
                    if (c.name == b.name) {
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    list.add(b)
                }
            }
            // Only the item list changes; the task config, the telephony flag and the rest of the
            // config are kept.
            val taskSchedulerConfig = newConfig.taskSchedulerConfig
            toSave = ConfigResult.Success(
                newConfig.copy(
                    taskSchedulerConfig = TaskSchedulerConfig(
                        taskSchedulerConfig.taskConfig,
                        list,
                        taskSchedulerConfig.useTelephonyCallState
                    )
                )
            )
            configRepository.saveConfig(toSave)
            // Old "x" and new "x" does nothing. Old "x" and new "" resyncs and toggles but records
            // no update time. Old "x" and new "y" does all three.
            if (newConfig.dataEndpoint.isEmpty() || newConfig.dataEndpoint != old.dataEndpoint) {
                val newData = toSave.config
                if (newData.dataEndpoint.isNotEmpty()) {
                    onTaskUpdated()
                }

                syncTasks()
                featureToggler.toggle(newData)
            }
        }
        else if (configResult is ConfigResult.Failure) {
            crashReporter.reportException(configResult.exception, "Unable to initialise config: $configJson")
        }
    }

    override fun onTaskUpdated() {
        configRepository.setLastUpdateTime(backKey, dateTimeRepository.currentTimeMillis())
    }

    /**
     * Tasks are scheduled first. Then all stored triggers are removed before new ones are
     * registered, so the old set is not left beside the new one.
     */
    fun syncTasks() {

        val configs = configRepository.getTaskSchedulerConfig().taskItemConfigs.map {
            taskItemConfigMapper.map(it)
        }

        taskScheduler.schedulePreconfiguredTasks(configs)

        synchronized(triggerRegistry.getTriggerStore()) {
            val triggerStore = triggerRegistry.getTriggerStore()
            // The values are copied under the map's lock, so unregister gets a snapshot rather
            // than the live view.
            val oldTriggers = synchronized(triggerStore.triggers) {
                triggerStore.triggers.values.toList()
            }
            triggerRegistry.unregister(oldTriggers, true)
        }

        // These casts throw if the locator or the config store is another implementation. Triggers
        // here come from the ConfigStore's config, not from configRepository.
        val serviceLocator = triggerRegistry.serviceLocator as ServiceLocator
        val tasks = (serviceLocator.configStore() as ConfigStore).config.taskSchedulerConfig.taskItemConfigs.map {
            serviceLocator.taskItemConfigMapper().map(it)
        }
        synchronized(triggerRegistry.getTriggerStore()) {
            for (task in tasks) {
                triggerRegistry.register(task.executeTriggers)
                triggerRegistry.register(task.interruptionTriggers)
            }
        }

        val taskConfig = (serviceLocator.configStore() as ConfigStore).config.taskSchedulerConfig.taskConfig
        synchronized(triggerRegistry.getTriggerStore()) {
            taskConfig.crossTaskDelays.size
            for (crossTaskDelay in taskConfig.crossTaskDelays) {
                val newTasks = serviceLocator.triggerFactory().createTriggers(crossTaskDelay.triggers)
                newTasks.size
                triggerRegistry.register(newTasks)
            }
        }
    }
}
