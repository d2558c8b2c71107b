/*
 * Most members are lazy, so each object is built on first read and then shared. Members that need
 * the application throw IllegalStateException until setApplication has run. Others are fetched
 * from koin.bridge.ServiceLocator on every read, and the public trigger data source fields start
 * null.
 */
package app.device2

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import app.crash.CrashReporter
import app.crash.SentryCrashReporter
import app.core.ConfigStore
import app.mapper.TaskItemConfigMapper
import app.data.MapViewState
import app.crypto.KeylessCryptor
import app.device.AppVisibilityRepository
import app.device.AudioStateMonitor
import app.device.BatteryStateTrigger
import app.device.BootDataSource
import app.device.CallStateTrigger
import app.device.CellDataSource
import app.device.LocationSettingsTracker
import app.device.LocationExpiredTracker
import app.device.LocationImprovedTracker
import app.location.LocationProviderSource
import task.stats.LocationRepository
import app.device.LocationStateMonitor
import app.location3.PlatformLocationProvider
import android.location.LocationManager
import task.stats.LocationSettingsRepository
import app.device.ConnectionRepository
import app.trigger2.NetworkConnectionTrigger
import app.device.CellInfoProvider
import app.regex.NrStateRegexMatcher
import app.telephony.TelephonyInfo
import app.trigger2.NetworkGenerationSource
import app.device.CellularConnectedStateDataSource
import app.device.NetworkStateTrigger
import app.device.WifiConnectedDataSource
import app.device.WifiOnDataSource
import app.wifi.WifiSsidMatcher
import app.device.DeviceShutdownDataSource
import app.device.PowerStateTrigger
import app.device.ScreenStateTrigger
import app.device.WifiScanDataSource
import app.sdk.SecretsInitialiser
import app.table.JobResultsTable
import app.trigger2.AppBucketTriggerSource
import app.trigger2.AppLifecycleSource
import app.device.state.DeviceState
import app.device.state.DeviceStateSource
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import app.trigger2.TriggerFactory
import net.alletec.EventScheduler
import net.alletec.NetworkCallbackMonitor
import app.telephony.TelephonyManagerProvider
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.NetworkStateRepository

/**
 * Base of the engine's service locator ([AppComponent]): holds the application and makes the
 * engine's shared objects (clock, executor, secrets, crash reporter, database) once, on first use.
 */
open class ServiceLocator {

    /**
     * Volatile, so a thread reading application sees a value that another thread set in
     * setApplication.
     */
    @Volatile
    private var _application: Application? = null

    /**
     * Throws instead of returning null, so every lazy member that touches it fails if it is read
     * too early.
     */
    val application: Application
        get() = _application ?: throw IllegalStateException("setApplication has not been called")

    private val dateTimeRepository by lazy { DateTimeRepository() }

    /**
     * Calls getCrashReporter, which is open, so a subclass's override also decides what the
     * executor reports to.
     */
    val executor by lazy { ReportingThreadPoolExecutor(getCrashReporter()) }

    /**
     * Built with a fresh SecretsInitialiser from getSecrets; it needs the application, so first
     * use before setApplication throws.
     */
    private val crashReporter by lazy { SentryCrashReporter(getAppContext(), getSecrets()) }

    /**
     * Holds only the job results table, so that is the only table created on a fresh database
     * file.
     */
    private val databaseHelper by lazy { MapViewState(application, listOf(JobResultsTable())) }

    /**
     * Given this locator, so the factory can reach the members here.
     */
    private val triggerFactory by lazy { TriggerFactory(this) }

    // Trigger data sources: each is made by the TriggerFactory on first use and shared by the
    // triggers of its kind.
    var _powerConnectedStateTriggerDataSource: PowerStateTrigger? = null
    var _deviceBootTriggerDataSource: BootDataSource? = null
    var _deviceShutdownTriggerDataSource: DeviceShutdownDataSource? = null
    var _batteryStateTriggerDataSource: BatteryStateTrigger? = null
    var _wifiScanTriggerDataSource: WifiScanDataSource? = null
    var _audioStateTriggerDataSource: AudioStateMonitor? = null
    var _wifiOnOffTriggerDataSource: WifiOnDataSource? = null
    var _wifiConnectedStateTriggerDataSource: WifiConnectedDataSource? = null
    var _wifiSsidMatcher: WifiSsidMatcher? = null
    var _cellularConnectedStateTriggerDataSource: CellularConnectedStateDataSource? = null
    var _networkConnectedTriggerDataSource: NetworkStateTrigger? = null
    var _appVisibilityRepository: AppVisibilityRepository? = null
    var _appLifecycleTriggerDataSource: AppLifecycleSource? = null
    var _appBucketTriggerDataSource: AppBucketTriggerSource? = null

    /** The app's power and standby state as the system reports it. */
    val deviceStateSource: DeviceStateSource by lazy {
        // Built once, with the app's own package name and the shared deviceSdk.
        DeviceState(
            application.getSystemService(PowerManager::class.java),
            application.getSystemService(ActivityManager::class.java),
            application.getSystemService(UsageStatsManager::class.java),
            application.packageName,
            deviceSdk
        )
    }

    /** Waits out bursts of network changes before the network trigger sources are told. */
    val eventScheduler by lazy { EventScheduler(executor) }

    /** The device's network facts, from the app's graph. */
    val networkStateRepository: NetworkStateRepository
        get() = koin.bridge.ServiceLocator.get(NetworkStateRepository::class.java)

    /** The shared default-network callback, from the app's graph. */
    val networkCallbackMonitor: NetworkCallbackMonitor
        get() = koin.bridge.ServiceLocator.get(NetworkCallbackMonitor::class.java)

    /**
     * Shared by telephonyInfo and deviceStateSource.
     */
    val deviceSdk by lazy { DeviceSdk() }

    /** The phone's radio as the network-generation and cell triggers read it. */
    val telephonyInfo by lazy { TelephonyInfo(application, NrStateRegexMatcher(deviceSdk)) }
    /**
     * Reads networkStateRepository once, on first use, and keeps that object.
     */
    val networkGenerationSource by lazy { NetworkGenerationSource(telephonyInfo, networkStateRepository) }
    /**
     * Built from telephonyInfo's capabilities, so reading it also builds telephonyInfo.
     */
    val cellInfoProvider by lazy { CellInfoProvider(application, telephonyInfo.capabilities) }
    var _cellTriggerDataSource: CellDataSource? = null
    val locationSettingsRepository: LocationSettingsRepository by lazy {
        // The platform location provider is set right after construction, before the object is
        // handed out.
        LocationStateMonitor().apply {
            locationDataSource = PlatformLocationProvider(application.getSystemService(LocationManager::class.java))
        }
    }
    var _locationSettingsUpdatedDataSource: LocationSettingsTracker? = null

    /** The device's location, from the app's graph. */
    val locationRepository: LocationRepository
        get() = koin.bridge.ServiceLocator.get(LocationRepository::class.java)
    /**
     * Takes the configuration repository from the app's graph once, when first read, together with
     * the shared clock.
     */
    val locationProviderSource by lazy {
        LocationProviderSource(koin.bridge.ServiceLocator.get(ConfigRepository::class.java), dateTimeRepository)
    }
    var _locationHasImprovedDataSource: LocationImprovedTracker? = null
    var _locationExpiredDataSource: LocationExpiredTracker? = null
    /**
     * This package's ConnectionRepository, fed by networkStateRepository as it was read on first
     * use.
     */
    val connectionRepository by lazy { ConnectionRepository(networkStateRepository) }
    var _connectionChangedTriggerDataSource: NetworkConnectionTrigger? = null

    /**
     * Fetched from the system on every read, not cached.
     */
    val audioManager: AudioManager
        get() = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val screenStateTriggerDataSource by lazy {
        // Gets its own new DeviceSdk rather than the shared deviceSdk.
        ScreenStateTrigger(DeviceSdk(), application.getSystemService(Context.POWER_SERVICE) as PowerManager)
    }

    val callStateTriggerDataSource by lazy {
        // Looks up the configuration repository from the app's graph when it is first built.
        CallStateTrigger(TelephonyManagerProvider(application), koin.bridge.ServiceLocator.get(ConfigRepository::class.java))
    }

    /** Only the first application given is kept. */
    fun setApplication(application: Application) {
        // A second call is ignored without error, so code must not rely on replacing the
        // application later.
        if (_application == null) {
            _application = application
        }
    }

    /**
     * Both context() and getAppContext() return the same application and throw in the same way
     * before setApplication.
     */
    fun context(): Context = application

    fun getAppContext(): Application = application

    fun dateTimeRepository(): DateTimeRepository = dateTimeRepository

    fun executor(): ReportingThreadPoolExecutor = executor

    /**
     * Builds a new SecretsInitialiser on every call, passing one KeylessCryptor in both roles;
     * that cryptor throws on decode and on encrypt.
     */
    fun getSecrets(): SecretsInitialiser {
        val cryptor = KeylessCryptor()
        return SecretsInitialiser(cryptor, cryptor)
    }

    /** Sentry stays off without a decoded DSN; reports then go nowhere. */
    open fun getCrashReporter(): CrashReporter = crashReporter

    /**
     * Building the helper does not open the database; by SQLiteOpenHelper's rules, tables are
     * created on the first getWritableDatabase or getReadableDatabase call.
     */
    fun databaseHelper(): MapViewState = databaseHelper

    fun triggerFactory(): TriggerFactory = triggerFactory

    /** The configuration in use, from the app's graph. */
    fun configStore(): ConfigStore = koin.bridge.ServiceLocator.get(ConfigStore::class.java)

    /** Builds the tasks a configuration lists, from the app's graph. */
    fun taskItemConfigMapper(): TaskItemConfigMapper = koin.bridge.ServiceLocator.get(TaskItemConfigMapper::class.java)
}
