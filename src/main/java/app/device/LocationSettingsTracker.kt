package app.device

import app.config.LocationSettings
import app.trigger.TestCallbackHolder
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.LocationSettingsRepository

class LocationSettingsTracker(
    val locationSettingsRepository: LocationSettingsRepository
) : BaseTrigger(), LocationSettingsRepository.LocationSettingsListener {

    /**
     * Registration follows the callback, with no check for an existing registration, so repeated
     * non-null sets call register each time.
     */
    override var listener: TestCallbackHolder.Callback? = null
        set(value) {
            field = value
            if (value == null) {
                locationSettingsRepository.unregister(this)
            } else {
                locationSettingsRepository.register(this)
            }
        }
    override var trigger = LocationTrigger.LOCATION_SETTINGS_UPDATED_TRIGGER

    override fun onLocationSettingsChanged(locationSettings: LocationSettings) {
        "Location enabled state changed to ${locationSettings.isEnabled}"
        notifyTriggered()
    }

    /**
     * One tracker covers the enabled and disabled states for both mandatory and optional location.
     */
    override val triggers: List<TriggerState> = listOf(
        TriggerState.LOCATION_ENABLED_MANDATORY,
        TriggerState.LOCATION_DISABLED_MANDATORY,
        TriggerState.LOCATION_ENABLED_OPTIONAL,
        TriggerState.LOCATION_DISABLED_OPTIONAL
		)
}
