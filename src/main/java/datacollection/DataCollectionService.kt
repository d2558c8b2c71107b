package datacollection

import android.content.Context
import android.content.SharedPreferences
import app.registry.TriggerRegistry
import app.tasks.ConfiguredTaskScheduler
import deviceid.DeviceIdManager

/**
 * The app's door to the data-collection engine: started from Application.onCreate, it runs the
 * engine's tasks (their schedules and triggers) only while the user has agreed to data collection,
 * and stops them when the user withdraws.
 */
class DataCollectionService(
    private val context: Context,
    private val taskScheduler: ConfiguredTaskScheduler,
    private val triggerRegistry: TriggerRegistry,
    private val deviceIdManager: DeviceIdManager,
) {

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun start() {
        if (!preferences.getBoolean(PREF_CONSENT, false)) {
            return
        }
        val tasks = taskScheduler.getAllTasks()
        triggerRegistry.register(tasks.flatMap { it.executeTriggers + it.interruptionTriggers })
        taskScheduler.schedulePreconfiguredTasks(tasks)
    }

    fun getDeviceId(): String = deviceIdManager.getOrCreateDeviceId()

    fun disableDataCollection() {
        preferences.edit().putBoolean(PREF_CONSENT, false).apply()
        val tasks = taskScheduler.getAllTasks()
        tasks.forEach {
            taskScheduler.stopTask(it)
            taskScheduler.unscheduleTask(it)
        }
        triggerRegistry.unregister(tasks.flatMap { it.executeTriggers + it.interruptionTriggers }, true)
    }

    companion object {
        const val PREF_CONSENT = "pref_has_user_agreed_to_collect_data"
    }
}
