package app.device2

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.bundle.putEnum
import app.crash.SentryCrashReporter
import app.crash.CrashReporter
import app.tasks.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import java.util.UUID

/**
 * A singleton that provides application scoped objects.
 */
object AppComponent : ServiceLocator() {

    // Crash reporter object.
    lateinit var _crashReporter: SentryCrashReporter

    /** Goes with the app's lifecycle: the app's visibility reaches the engine as a command. */
    val applicationLifecycleListener by lazy { ApplicationLifecycleListener(context()) }

    private val mainThreadRunner by lazy { MainThreadRunner() }

    /** The engine's own settings file: its key ("sdk_secret"), id, consent and state. */
    class SdkPreferences(val preferences: SharedPreferences)

    /** Runs blocks on the main thread. */
    class MainThreadRunner {
        private val handler = Handler(Looper.getMainLooper())

        fun post(block: () -> Unit) {
            handler.post { block() }
        }
    }

    /** The engine's id on this device, made once and kept. */
    class SdkIdRepository(private val preferences: SharedPreferences) {
        @Synchronized
        fun getSdkId(): String =
            preferences.getString(KEY_SDK_ID, null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_SDK_ID, it).apply() }
    }

    /** Whether the engine was initialised with a key. */
    class InitialisationRepository(private val preferences: SharedPreferences) {
        fun isInitialised(): Boolean = preferences.getBoolean(KEY_INITIALISED, false)

        fun setInitialised(initialised: Boolean) {
            preferences.edit().putBoolean(KEY_INITIALISED, initialised).apply()
        }
    }

    /** Whether the engine may start, and whether it runs: initialised, with the user's consent. */
    class SdkStatusRepository(private val preferences: SharedPreferences) {
        fun canInitialise(): Boolean = true

        fun isEnabled(): Boolean =
            preferences.getBoolean(KEY_INITIALISED, false) && preferences.getBoolean(KEY_CONSENT, false)
    }

    /** Starts the engine's work by commands to its service. */
    class SdkTaskStarter {
        fun startInitialiseSdk(context: Context, apiKey: String) {
            start(context, ExecutionType.INITIALISE_SDK, Bundle().apply { putString("API_KEY", apiKey) })
        }

        fun startInitialiseTasks(context: Context) {
            start(context, ExecutionType.INITIALISE_TASKS, Bundle())
        }

        private fun start(context: Context, type: ExecutionType, bundle: Bundle) {
            bundle.putEnum("EXECUTION_TYPE", type)
            context.startService(TaskSdkService.a(context, bundle))
        }
    }

    fun sdkPreferences(): SdkPreferences =
        SdkPreferences(context().getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE))

    fun sdkIdRepository(): SdkIdRepository = SdkIdRepository(sdkPreferences().preferences)

    fun initialisationRepository(): InitialisationRepository =
        InitialisationRepository(sdkPreferences().preferences)

    fun sdkStatusRepository(): SdkStatusRepository = SdkStatusRepository(sdkPreferences().preferences)

    fun sdkTaskStarter(): SdkTaskStarter = SdkTaskStarter()

    fun mainThreadRunner(): MainThreadRunner = mainThreadRunner

    /** Keeps [apiKey] as the engine's key, then runs [onInitialised] on the executor. */
    fun initialiseServiceLocator(apiKey: String, onInitialised: () -> Unit) {
        sdkPreferences().preferences.edit().putString(KEY_SECRET, apiKey).apply()
        executor().execute { onInitialised() }
    }

    const val KEY_SECRET = "sdk_secret"
    const val KEY_SDK_ID = "sdk_id"
    const val KEY_INITIALISED = "sdk_initialised"
    const val KEY_CONSENT = "sdk_consent"
    const val KEY_APP_VISIBLE = "sdk_app_visible"

    /**
     * Synchronized so concurrent callers share a single SentryCrashReporter.
     */
    @Synchronized
    override fun getCrashReporter(): CrashReporter {
        if (!::_crashReporter.isInitialized) {
            _crashReporter = SentryCrashReporter(getAppContext(), getSecrets())
        }
        return _crashReporter
    }

}
