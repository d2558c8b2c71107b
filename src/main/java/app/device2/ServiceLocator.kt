package app.device2

import android.app.Application
import android.content.Context
import app.crash.CrashReporter
import app.crash.SentryCrashReporter
import app.core.ConfigStore
import app.mapper.TaskItemConfigMapper
import app.data.MapViewState
import app.crypto.KeylessCryptor
import app.sdk.SecretsInitialiser
import app.table.JobResultsTable
import task.stats.DateTimeRepository

/**
 * Base of the engine's service locator ([AppComponent]): holds the application and makes the
 * engine's shared objects (clock, executor, secrets, crash reporter, database) once, on first use.
 */
open class ServiceLocator {

    @Volatile
    private var _application: Application? = null

    val application: Application
        get() = _application ?: throw IllegalStateException("setApplication has not been called")

    private val dateTimeRepository by lazy { DateTimeRepository() }

    private val executor by lazy { ReportingThreadPoolExecutor(getCrashReporter()) }

    private val crashReporter by lazy { SentryCrashReporter(getAppContext(), getSecrets()) }

    private val databaseHelper by lazy { MapViewState(application, listOf(JobResultsTable())) }

    /** Only the first application given is kept. */
    fun setApplication(application: Application) {
        if (_application == null) {
            _application = application
        }
    }

    fun context(): Context = application

    fun getAppContext(): Application = application

    fun dateTimeRepository(): DateTimeRepository = dateTimeRepository

    fun executor(): ReportingThreadPoolExecutor = executor

    fun getSecrets(): SecretsInitialiser {
        val cryptor = KeylessCryptor()
        return SecretsInitialiser(cryptor, cryptor)
    }

    /** Sentry stays off without a decoded DSN; reports then go nowhere. */
    open fun getCrashReporter(): CrashReporter = crashReporter

    fun databaseHelper(): MapViewState = databaseHelper

    /** The configuration in use, from the app's graph. */
    fun configStore(): ConfigStore = koin.bridge.ServiceLocator.get(ConfigStore::class.java)

    /** Builds the tasks a configuration lists, from the app's graph. */
    fun taskItemConfigMapper(): TaskItemConfigMapper = koin.bridge.ServiceLocator.get(TaskItemConfigMapper::class.java)
}
