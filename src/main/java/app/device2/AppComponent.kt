package app.device2

import app.crash.SentryCrashReporter
import app.data.ConfigMapper
import app.device.StateStore
import app.device.TriggerType
import binder.BinderFactory
import app.crash.CrashReporter
import video.EventRecorderFactory
import video.ModuleFactory

/**
 * A singleton that provides application scoped objects.
 */
object AppComponent : ServiceLocator() {

    /**
     * lateinit fields throw if they are read before being assigned.
     */
    lateinit var stateStore: StateStore

    lateinit var settingsProvider: TriggerType

    // Crash reporter object.
    lateinit var _crashReporter: SentryCrashReporter

    // Binders and their factories.
    lateinit var _binderFactory: BinderFactory
    lateinit var dataMapper: ConfigMapper
    lateinit var _videoResourceMapper: ModuleFactory
    lateinit var _videoTestDataMapper: EventRecorderFactory

    /**
     * Unlike getCrashReporter, this method is not synchronized, so two threads calling it at once
     * may each build a BinderFactory.
     */
    fun getBinderFactory(): BinderFactory {
        if (!::_binderFactory.isInitialized) {
            val dateTimeRepository = dateTimeRepository()
            // Mappers assigned earlier are kept; only unset ones are created here.
            if (!::_videoTestDataMapper.isInitialized) {
                _videoTestDataMapper = EventRecorderFactory()
            }
            if (!::_videoResourceMapper.isInitialized) {
                _videoResourceMapper = ModuleFactory()
            }
            _binderFactory = BinderFactory(
                dateTimeRepository,
                _videoTestDataMapper,
                _videoResourceMapper
            )
        }
        return _binderFactory
    }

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
