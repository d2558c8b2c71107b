package app.trigger2

import app.device.AudioStateMonitor
import app.device.BatteryStateTrigger as BatteryStateDataSource
import app.device.BootDataSource
import app.device.DeviceShutdownDataSource
import app.device.PowerStateTrigger
import app.device.WifiScanDataSource
import app.device2.ServiceLocator
import app.trigger.TriggerBase

/**
 * Each data source is stored in a field of the service locator and created the first time it is
 * needed. All triggers that use the same kind of source therefore share one instance, for example
 * CONNECTED and DISCONNECTED, or every audio type.
 */
class TriggerFactory(val serviceLocator: ServiceLocator) {

    // Builds the trigger for the given type, creating its shared data source
    // in the service locator on first use; a null type gives no trigger.
    fun createTrigger(triggerType: TriggerState?): TriggerBase? {
        // Families whose data sources are not in this build give no trigger (the else branch).
        return when (triggerType) {
            null -> null
            TriggerState.POWER_CONNECTED -> {
                val powerConnectedTriggerType = PowerConnectionState.CONNECTED
                // PowerStateTrigger is kept in the locator as a data source. Both power branches
                // reuse it.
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
                if (serviceLocator._deviceBootTriggerDataSource == null) {
                    serviceLocator._deviceBootTriggerDataSource = BootDataSource()
                }

                DeviceBootTrigger(serviceLocator._deviceBootTriggerDataSource!!)
            }
            TriggerState.DEVICE_SHUTDOWN -> {
                if (serviceLocator._deviceShutdownTriggerDataSource == null) {
                    serviceLocator._deviceShutdownTriggerDataSource = DeviceShutdownDataSource()
                }

                DeviceShutdownTrigger(serviceLocator._deviceShutdownTriggerDataSource!!)
            }
            TriggerState.BATTERY_LOW -> {
                val batteryStateTriggerType = BatteryStateTriggerType.LOW
                // The LOW and OK branches share one battery source, built from the application.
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

                // Screen and call state sources come straight from the locator instead of being
                // created here.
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
            TriggerState.AUDIO_ON_CALL,
            TriggerState.AUDIO_NOT_ON_CALL,
            TriggerState.AUDIO_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_NOT_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_ON_VOIP_CALL,
            TriggerState.AUDIO_NOT_ON_VOIP_CALL -> {
                // first throws NoSuchElementException if no AudioStateTriggerType maps back to
                // this trigger type. Every audio value listed above needs a matching entry.
                val audioStateTriggerType =
                    AudioStateTriggerType.values().first { it.triggerType == triggerType }

                // One AudioStateMonitor serves all six audio types.
                if (serviceLocator._audioStateTriggerDataSource == null) {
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
            TriggerState.WIFI_SCAN -> {
                // The trigger type is fixed at WIFI_SCAN_AVAILABLE. The scan source needs no
                // arguments.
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
     * Builds one trigger for each raw value and keeps the input order. An empty list gives an
     * empty result. Duplicate values give separate trigger objects, but they share the same data
     * source.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<TriggerBase> {
        return ArrayList<TriggerBase>().apply {
            rawTriggerValues
                .forEach { rawTriggerValue ->
                    val triggerType = TriggerState.fromName(rawTriggerValue)
                    // A null from lookup reaches createTrigger, which returns null for it.
                    val trigger = createTrigger(triggerType)
                    // A null trigger is dropped instead of failing, so unrecognised raw values are
                    // skipped without notice.
                    if (trigger != null) {
                        add(trigger)
                    }
                }
        }
    }
}
