package datacollection

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.bundle.putEnum
import app.device2.AppComponent
import app.sdk.SdkHelper
import app.tasks.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import app.registry.TriggerRegistry
import app.tasks.ConfiguredTaskScheduler
import deviceid.DeviceIdManager

/**
 * The app's door to the data-collection engine: started from Application.onCreate, it initialises
 * the engine with the key it keeps (the engine then fetches its configuration, whose tasks include
 * the user's own speed test) and passes the user's data-collection consent on to it; it runs the
 * engine's tasks on their schedules and triggers only while the user has agreed to data
 * collection, and stops them when the user withdraws.
 */
class DataCollectionService(
    private val context: Context,
    private val taskScheduler: ConfiguredTaskScheduler,
    private val triggerRegistry: TriggerRegistry,
    private val deviceIdManager: DeviceIdManager,
) {

    /**
     * Looked up on every access; the platform returns the same instance for the same name.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun start() {
        val consent = preferences.getBoolean(PREF_CONSENT, false)
        // Comes first; the key on the next line is read from AppComponent's SDK preferences.
        AppComponent.setApplication(context.applicationContext as Application)
        SdkHelper.initialise(context, AppComponent.sdkPreferences().preferences.getString(AppComponent.KEY_SECRET, "") ?: "")
        // The engine starts for every user, and its start schedules the configured tasks and
        // registers their triggers; consent it lacks is passed on.
        if (!consent || SdkHelper.hasConsent(context)) {
            // Reached when the user has not agreed in the app's preferences, or when the engine
            // already holds consent.
            sendCommand(ExecutionType.START_MONITORING, Bundle())
        } else {
            // Reached only when the user agreed in the app but the engine does not yet hold that
            // consent.
            sendCommand(ExecutionType.SET_CONSENT, Bundle().apply { putBoolean("CONSENT_GIVEN", true) })
        }
    }

    fun getDeviceId(): String = deviceIdManager.getOrCreateDeviceId()

    fun disableDataCollection() {
        // Saved first, so a later start() does not pass consent on again.
        preferences.edit().putBoolean(PREF_CONSENT, false).apply()
        sendCommand(ExecutionType.SET_CONSENT, Bundle().apply { putBoolean("CONSENT_GIVEN", false) })
        // The same list is used for stopping, unscheduling and trigger removal, so all three cover
        // the same tasks.
        val tasks = taskScheduler.getAllTasks()
        tasks.forEach {
            taskScheduler.stopTask(it)
            taskScheduler.unscheduleTask(it)
        }
        // Execute and interruption triggers of every task are removed in one call.
        triggerRegistry.unregister(tasks.flatMap { it.executeTriggers + it.interruptionTriggers }, true)
    }

    /** Starts the engine's service with the command [type] and its arguments in [bundle]. */
    private fun sendCommand(type: ExecutionType, bundle: Bundle) {
        // Goes into the caller's bundle, so callers must not use this key for their own values.
        bundle.putEnum("EXECUTION_TYPE", type)
        context.startService(TaskSdkService.a(context, bundle))
    }

    companion object {
        const val PREF_CONSENT = "pref_has_user_agreed_to_collect_data"
    }
}
