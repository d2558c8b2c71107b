/*
 * Turns trigger names into trigger objects, each bound to an event source that is built on first
 * use and kept on the ServiceLocator. Data flows from createTriggers, which maps each raw string
 * through TriggerState.fromName, into createTrigger. There a when branch picks a type enum value,
 * gets or creates the family's source, and constructs the trigger. The nullable underscore fields
 * on ServiceLocator are the shared state. Each holds one source per family, so opposite kinds such
 * as CONNECTED and DISCONNECTED share a single source. The getters and
 * createLocationSettingsTrigger create what they need on demand, so they can be called in any
 * order.
 */
package app.trigger2

import app.device.AppVisibilityRepository
import app.device.AudioStateMonitor
import app.device.BatteryStateTrigger as BatteryStateDataSource
import app.device.BootDataSource
import app.device.CellDataSource
import app.device.LocationSettingsTracker
import app.device.ConnectionRepository
import app.device.CellularConnectedStateDataSource
import app.device.DeviceShutdownDataSource
import app.device.LocationExpiredTracker
import app.device.LocationImprovedTracker
import app.device.NetworkBroadcastTrigger
import app.device.NetworkCallbackStateTrigger
import app.device.PowerStateTrigger
import app.device.WifiConnectedDataSource
import app.device.WifiOnDataSource
import app.device.WifiScanDataSource
import app.device2.ServiceLocator
import app.trigger.TriggerBase
import app.wifi.WifiSsidMatcher

/**
 * Holds no state of its own. Every cached source lives in serviceLocator, so two factories over
 * the same locator hand out the same source instances.
 */
class TriggerFactory(val serviceLocator: ServiceLocator) {

    /**
     * All four location-settings kinds from createTrigger come through here. They therefore share
     * one LocationSettingsTracker and differ only in the triggerType passed in.
     */
    fun createLocationSettingsTrigger(triggerType: LocationSettingsTriggerType): LocationSettingsTrigger {
        // The null check makes the tracker a per-locator singleton. The first call builds it from
        // locationSettingsRepository, and later calls reuse it for as long as the locator field
        // stays set.
        if (serviceLocator._locationSettingsUpdatedDataSource == null) {
            serviceLocator._locationSettingsUpdatedDataSource =
                LocationSettingsTracker(serviceLocator.locationSettingsRepository)
        }

        // The !! relies on the assignment just above having filled the field when it was null.
        return LocationSettingsTrigger(triggerType, serviceLocator._locationSettingsUpdatedDataSource!!)
    }

    /**
     * Backs both CELLULAR_CONNECTED and CELLULAR_DISCONNECTED. Reading it creates the source on
     * first access from networkStateRepository and eventScheduler, then returns the cached one.
     */
    val cellularConnectedDataSource: CellularConnectedStateDataSource
        get() {
            if (serviceLocator._cellularConnectedStateTriggerDataSource == null) {
                serviceLocator._cellularConnectedStateTriggerDataSource =
                    CellularConnectedStateDataSource(
                        serviceLocator.networkStateRepository,
                        serviceLocator.eventScheduler
                    )
            }

            return serviceLocator._cellularConnectedStateTriggerDataSource!!
        }

    /**
     * Shared by all three Wi-Fi connection kinds (connected, connected to SSID, disconnected). A
     * trigger for any one of them creates the source, and the others reuse it.
     */
    val wifiConnectedDataSource: WifiConnectedDataSource
        get() {
            if (serviceLocator._wifiConnectedStateTriggerDataSource == null) {
                serviceLocator._wifiConnectedStateTriggerDataSource =
                    WifiConnectedDataSource(
                        serviceLocator.networkStateRepository,
                        serviceLocator.eventScheduler
                    )
            }

            return serviceLocator._wifiConnectedStateTriggerDataSource!!
        }

    /**
     * Same lazy pattern as the connected sources, with the same two constructor inputs. It serves
     * both WIFI_ON and WIFI_OFF.
     */
    val wifiOnOffDataSource: WifiOnDataSource
        get() {
            if (serviceLocator._wifiOnOffTriggerDataSource == null) {
                serviceLocator._wifiOnOffTriggerDataSource =
                    WifiOnDataSource(
                        serviceLocator.networkStateRepository,
                        serviceLocator.eventScheduler
                    )
            }

            return serviceLocator._wifiOnOffTriggerDataSource!!
        }

    /**
     * Serves APP_LIFECYCLE, APP_FOREGROUND and APP_BACKGROUND, so all three trigger kinds observe
     * one source.
     */
    val appLifecycleDataSource: AppLifecycleSource
        get() {
            if (serviceLocator._appLifecycleTriggerDataSource == null) {
                // The repository is created before the source because AppLifecycleSource takes it
                // as a non-null argument. If the repository field is already set, the existing
                // instance is reused rather than replaced.
                if (serviceLocator._appVisibilityRepository == null) {
                    serviceLocator._appVisibilityRepository = AppVisibilityRepository()
                }
                // The repository is only checked when the source itself is missing. Once the
                // source exists, this getter no longer touches _appVisibilityRepository.
                serviceLocator._appLifecycleTriggerDataSource = AppLifecycleSource(serviceLocator._appVisibilityRepository!!)
            }
            return serviceLocator._appLifecycleTriggerDataSource!!
        }

    // Builds the trigger for the given type, creating its shared data source
    // in the service locator on first use; a null type gives no trigger.
    fun createTrigger(triggerType: TriggerState?): TriggerBase? {
        // Families whose data sources are not in this build give no trigger (the else branch).
        return when (triggerType) {
            null -> null
            TriggerState.APP_LIFECYCLE -> {
                // No type enum is passed here, unlike most branches; the trigger gets only the
                // shared lifecycle source.
                AppLifecycleTrigger(appLifecycleDataSource)
            }
            TriggerState.CELLULAR_CONNECTED -> {
                // Paired with the DISCONNECTED branch below. Both read
                // cellularConnectedDataSource, so whichever is built first creates the source and
                // the other reuses it.
                val cellularConnectedTriggerType = CellularConnectedTriggerType.CONNECTED
                CellularConnectedTrigger(
                    cellularConnectedTriggerType,
                    cellularConnectedDataSource
                )
            }
            TriggerState.CELLULAR_DISCONNECTED -> {
                val cellularConnectedTriggerType = CellularConnectedTriggerType.DISCONNECTED
                CellularConnectedTrigger(
                    cellularConnectedTriggerType,
                    cellularConnectedDataSource
                )
            }
            TriggerState.WIFI_CONNECTED -> {
                val wifiConnectedTriggerType = WifiConnectedTriggerType.CONNECTED
                // The third argument is the SSID matcher. The plain connected and disconnected
                // kinds pass null, and only CONNECTED_TO_SSID supplies one.
                WifiConnectedTrigger(
                    wifiConnectedTriggerType,
                    wifiConnectedDataSource,
                    null
                )
            }
            TriggerState.WIFI_CONNECTED_TO_SSID -> {
                val wifiConnectedTriggerType = WifiConnectedTriggerType.CONNECTED_TO_SSID
                // The matcher is created lazily and kept on the locator, so every SSID trigger
                // gets the same WifiSsidMatcher instance.
                if (serviceLocator._wifiSsidMatcher == null) {
                    serviceLocator._wifiSsidMatcher = WifiSsidMatcher()
                }
                WifiConnectedTrigger(
                    wifiConnectedTriggerType,
                    wifiConnectedDataSource,
                    serviceLocator._wifiSsidMatcher!!
                )
            }
            TriggerState.WIFI_DISCONNECTED -> {
                val wifiConnectedTriggerType = WifiConnectedTriggerType.DISCONNECTED
                WifiConnectedTrigger(
                    wifiConnectedTriggerType,
                    wifiConnectedDataSource,
                    null
                )
            }
            TriggerState.WIFI_ON -> {
                // Both Wi-Fi on and off triggers wrap wifiOnOffDataSource. Only the type enum
                // value differs.
                val wifiOnTriggerType = WifiOnTriggerType.ON
                WifiOnTrigger(
                    wifiOnTriggerType,
                    wifiOnOffDataSource
                )
            }
            TriggerState.WIFI_OFF -> {
                val wifiOnTriggerType = WifiOnTriggerType.OFF
                WifiOnTrigger(
                    wifiOnTriggerType,
                    wifiOnOffDataSource
                )
            }
            TriggerState.POWER_CONNECTED -> {
                val powerConnectedTriggerType = PowerConnectionState.CONNECTED
                // POWER_CONNECTED and POWER_DISCONNECTED repeat the same null check. Building
                // POWER_CONNECTED then POWER_DISCONNECTED creates one PowerStateTrigger from the
                // application and passes it to both triggers.
                if (serviceLocator._powerConnectedStateTriggerDataSource == null) {
                    serviceLocator._powerConnectedStateTriggerDataSource = PowerStateTrigger(serviceLocator.application)
                }

                PowerConnectedTrigger(
                    powerConnectedTriggerType,
                    serviceLocator._powerConnectedStateTriggerDataSource!!
                )
            }
            TriggerState.POWER_DISCONNECTED -> {
                val powerConnectedTriggerType = PowerConnectionState.DISCONNECTED
                if (serviceLocator._powerConnectedStateTriggerDataSource == null) {
                    serviceLocator._powerConnectedStateTriggerDataSource = PowerStateTrigger(serviceLocator.application)
                }

                PowerConnectedTrigger(
                    powerConnectedTriggerType,
                    serviceLocator._powerConnectedStateTriggerDataSource!!
                )
            }
            TriggerState.DEVICE_BOOT -> {
                // A boot source is created once per locator. Repeated DEVICE_BOOT names yield
                // separate triggers over that one source.
                if (serviceLocator._deviceBootTriggerDataSource == null) {
                    serviceLocator._deviceBootTriggerDataSource = BootDataSource()
                }

                DeviceBootTrigger(serviceLocator._deviceBootTriggerDataSource!!)
            }
            TriggerState.DEVICE_SHUTDOWN -> {
                // Same lazy pattern as boot. DeviceShutdownDataSource takes no constructor
                // arguments.
                if (serviceLocator._deviceShutdownTriggerDataSource == null) {
                    serviceLocator._deviceShutdownTriggerDataSource = DeviceShutdownDataSource()
                }

                DeviceShutdownTrigger(serviceLocator._deviceShutdownTriggerDataSource!!)
            }
            TriggerState.BATTERY_LOW -> {
                val batteryStateTriggerType = BatteryStateTriggerType.LOW
                // BatteryStateDataSource is the import alias for app.device.BatteryStateTrigger.
                // Both LOW and OK use this one cached instance.
                if (serviceLocator._batteryStateTriggerDataSource == null) {
                    serviceLocator._batteryStateTriggerDataSource =
                        BatteryStateDataSource(serviceLocator.application)
                }

                BatteryStateTrigger(
                    batteryStateTriggerType,
                    serviceLocator._batteryStateTriggerDataSource!!
                )
            }
            TriggerState.BATTERY_OK -> {
                val batteryStateTriggerType = BatteryStateTriggerType.OK
                if (serviceLocator._batteryStateTriggerDataSource == null) {
                    serviceLocator._batteryStateTriggerDataSource =
                        BatteryStateDataSource(serviceLocator.application)
                }

                BatteryStateTrigger(
                    batteryStateTriggerType,
                    serviceLocator._batteryStateTriggerDataSource!!
                )
            }
            TriggerState.SCREEN_ON -> {
                val screenStateTriggerType = ScreenStateTriggerType.SCREEN_ON

                // The screen source is read straight from the locator with no null check here, so
                // how it is created and cached is up to ServiceLocator.
                ScreenStateTrigger(
                    screenStateTriggerType,
                    serviceLocator.screenStateTriggerDataSource
                )
            }
            TriggerState.SCREEN_OFF -> {
                val screenStateTriggerType = ScreenStateTriggerType.SCREEN_OFF

                ScreenStateTrigger(
                    screenStateTriggerType,
                    serviceLocator.screenStateTriggerDataSource
                )
            }
            TriggerState.ON_CALL -> {
                val callStateTriggerType = CallStateTriggerType.ON_CALL
                // Like the screen branches, the call source comes directly from the locator
                // property rather than from an underscore field filled here.
                CallStateTrigger(
                    callStateTriggerType,
                    serviceLocator.callStateTriggerDataSource
                )
            }
            TriggerState.NOT_ON_CALL -> {
                val callStateTriggerType = CallStateTriggerType.NOT_ON_CALL
                CallStateTrigger(
                    callStateTriggerType,
                    serviceLocator.callStateTriggerDataSource
                )
            }
            TriggerState.AUDIO_ON_CALL,
            TriggerState.AUDIO_NOT_ON_CALL,
            TriggerState.AUDIO_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_NOT_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_ON_VOIP_CALL,
            TriggerState.AUDIO_NOT_ON_VOIP_CALL -> {
                // Each of the six audio states is resolved to the first AudioStateTriggerType
                // whose triggerType equals it. For example, AUDIO_NOT_ON_VOIP_CALL picks the entry
                // declared for that state. If no entry matches, first throws
                // NoSuchElementException. If several match, declaration order decides.
                val audioStateTriggerType =
                    AudioStateTriggerType.values().first { it.triggerType == triggerType }

                if (serviceLocator._audioStateTriggerDataSource == null) {
                    // One AudioStateMonitor, built from audioManager, deviceSdk and executor,
                    // serves all six audio kinds.
                    serviceLocator._audioStateTriggerDataSource =
                        AudioStateMonitor(
                            serviceLocator.audioManager,
                            serviceLocator.deviceSdk,
                            serviceLocator.executor
                        )
                }

                AudioStateTrigger(
                    audioStateTriggerType,
                    serviceLocator._audioStateTriggerDataSource!!
                )
            }
            TriggerState.LOCATION_HAS_IMPROVED -> {
                val locationTriggerType = LocationTriggerType.LOCATION_HAS_IMPROVED

                // The improved and expired location kinds each get their own cached tracker,
                // unlike paired families that share one source. Both trackers are built from the
                // same locationRepository and locationProviderSource.
                if (serviceLocator._locationHasImprovedDataSource == null) {
                    serviceLocator._locationHasImprovedDataSource =
                        LocationImprovedTracker(
                            serviceLocator.locationRepository,
                            serviceLocator.locationProviderSource
                        )
                }

                LocationTrigger2(
                    locationTriggerType,
                    serviceLocator._locationHasImprovedDataSource!!
                )
            }
            TriggerState.LOCATION_EXPIRED -> {
                val locationTriggerType = LocationTriggerType.LOCATION_EXPIRED

                // Kept in a separate field from the improved tracker, so creating one location
                // kind never creates the other.
                if (serviceLocator._locationExpiredDataSource == null) {
                    serviceLocator._locationExpiredDataSource =
                        LocationExpiredTracker(
                            serviceLocator.locationRepository,
                            serviceLocator.locationProviderSource
                        )
                }

                LocationTrigger2(
                    locationTriggerType,
                    serviceLocator._locationExpiredDataSource!!
                )
            }
            TriggerState.LOCATION_ENABLED_MANDATORY -> {
                // The four location-settings branches only choose the enum value. Creation and
                // caching happen in createLocationSettingsTrigger.
                createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY)
            }
            TriggerState.LOCATION_ENABLED_OPTIONAL -> {
                createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL)
            }
            TriggerState.LOCATION_DISABLED_MANDATORY -> {
                createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY)
            }
            TriggerState.LOCATION_DISABLED_OPTIONAL -> {
                createLocationSettingsTrigger(LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL)
            }
            TriggerState.APP_FOREGROUND -> {
                // Foreground and background triggers are distinct classes but read the same
                // appLifecycleDataSource as APP_LIFECYCLE.
                AppForegroundTrigger(appLifecycleDataSource)
            }
            TriggerState.APP_BACKGROUND -> {
                AppBackgroundTrigger(appLifecycleDataSource)
            }
            TriggerState.APP_BUCKET_ACTIVE,
            TriggerState.APP_BUCKET_WORKING_SET,
            TriggerState.APP_BUCKET_FREQUENT,
            TriggerState.APP_BUCKET_RARE,
            TriggerState.APP_BUCKET_RESTRICTED -> {
                // Maps the bucket state to its AppStandbyBucketTriggerType through the same
                // first-match lookup, which throws if none matches. Note the argument order below:
                // source first, then type.
                val appBucketTriggerType =
                    AppStandbyBucketTriggerType.values().first { it.triggerType == triggerType }
                if (serviceLocator._appBucketTriggerDataSource == null) {
                    serviceLocator._appBucketTriggerDataSource =
                        AppBucketTriggerSource(serviceLocator.deviceStateSource)
                }
                AppStandbyBucketTrigger(serviceLocator._appBucketTriggerDataSource!!, appBucketTriggerType)
            }
            TriggerState.TWO_G_CONNECTED,
            TriggerState.TWO_G_DISCONNECTED,
            TriggerState.THREE_G_CONNECTED,
            TriggerState.THREE_G_DISCONNECTED,
            TriggerState.FOUR_G_CONNECTED,
            TriggerState.FOUR_G_DISCONNECTED,
            TriggerState.FIVE_G_CONNECTED,
            TriggerState.FIVE_G_DISCONNECTED,
            TriggerState.FIVE_G_AVAILABLE,
            TriggerState.FIVE_G_MMWAVE_ENABLED,
            TriggerState.FIVE_G_MMWAVE_DISABLED,
            TriggerState.FIVE_G_STANDALONE_CONNECTED,
            TriggerState.FIVE_G_STANDALONE_DISCONNECTED -> {
                // All thirteen generation states share one lookup into CellularGeneration. The
                // source is read from the locator's networkGenerationSource, so no underscore
                // field is filled here.
                val cellularGenType =
                    CellularGeneration.values().first { it.triggerType == triggerType }

                NetworkGenerationTrigger(
                    cellularGenType,
                    serviceLocator.networkGenerationSource
                )
            }
            TriggerState.CDMA_CELL,
            TriggerState.WCDMA_CELL,
            TriggerState.GSM_CELL,
            TriggerState.NR_CELL,
            TriggerState.LTE_CELL -> {
                // The five cell technologies map to CellTriggerType by first match. They share one
                // CellDataSource built from the locator's cellInfoSource.
                val cellTriggerType = CellTriggerType.values().first { it.triggerType == triggerType }
                if (serviceLocator._cellTriggerDataSource == null) {
                    serviceLocator._cellTriggerDataSource =
                        CellDataSource(serviceLocator.cellInfoProvider.cellInfoSource)
                }

                CellTrigger(cellTriggerType, serviceLocator._cellTriggerDataSource!!)
            }
            TriggerState.NETWORK_CONNECTED,
            TriggerState.NETWORK_DISCONNECTED -> {
                val networkTriggerType =
                    NetworkType.values().first { it.triggerType == triggerType }
                if (serviceLocator._networkConnectedTriggerDataSource == null) {
                    // The SDK check runs only when the source is first created. After that the
                    // cached choice, callback-based or broadcast-based, is reused even if this
                    // branch is reached again.
                    if (serviceLocator.deviceSdk.isNougatOrLater) {
                        serviceLocator._networkConnectedTriggerDataSource =
                            NetworkCallbackStateTrigger(
                                serviceLocator.networkStateRepository,
                                serviceLocator.eventScheduler,
                                serviceLocator.networkCallbackMonitor
                            )
                    } else {
                        // The broadcast variant takes the application context in place of the
                        // callback monitor. The other two inputs are the same as in the callback
                        // variant.
                        serviceLocator._networkConnectedTriggerDataSource =
                            NetworkBroadcastTrigger(
                                serviceLocator.networkStateRepository,
                                serviceLocator.eventScheduler,
                                serviceLocator.application.applicationContext)
                    }
                }
                NetworkConnectedTrigger(
                    networkTriggerType, serviceLocator._networkConnectedTriggerDataSource!!
                )
            }
            TriggerState.CONNECTION_CHANGED -> {
                val connectionChangedTriggerType =
                    ConnectionChangedTriggerType.values()
                        .first { it.triggerType == triggerType }

                if (serviceLocator._connectionChangedTriggerDataSource == null) {
                    serviceLocator._connectionChangedTriggerDataSource =
                        NetworkConnectionTrigger(
                            serviceLocator.connectionRepository as ConnectionRepository,
                            serviceLocator.networkStateRepository,
                            serviceLocator.eventScheduler
                        )
                }

                ConnectionChangedTrigger(
                    connectionChangedTriggerType,
                    serviceLocator._connectionChangedTriggerDataSource!!
                )
            }
            TriggerState.WIFI_SCAN -> {
                // Only one Wi-Fi scan kind exists here, so the type is fixed rather than looked
                // up.
                val wifiScanTriggerType = WifiScanTriggerType.WIFI_SCAN_AVAILABLE
                if (serviceLocator._wifiScanTriggerDataSource == null) {
                    serviceLocator._wifiScanTriggerDataSource = WifiScanDataSource()
                }

                WifiScanTrigger(
                    wifiScanTriggerType,
                    serviceLocator._wifiScanTriggerDataSource!!
                )
            }
            else -> null
        }
    }

    /**
     * Builds a fresh list on each call, in the order of rawTriggerValues. Names that resolve to
     * null, or to a state with no branch, are dropped silently. Duplicate names each add their own
     * trigger object. For example, ["WIFI_ON", "WIFI_OFF"] yields two WifiOnTrigger objects over
     * one WifiOnDataSource. An empty input returns an empty list.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<TriggerBase> {
        return ArrayList<TriggerBase>().apply {
            rawTriggerValues
                .forEach { rawTriggerValue ->
                    val triggerType = TriggerState.fromName(rawTriggerValue)
                    // Each call may create and cache sources on the locator as a side effect, even
                    // if the caller later discards the returned list.
                    val trigger = createTrigger(triggerType)
                    if (trigger != null) {
                        add(trigger)
                    }
                }
        }
    }
}
