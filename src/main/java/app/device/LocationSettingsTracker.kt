/*
 * A trigger on location settings: while a callback is set it listens to the settings repository,
 * reports a state update when the settings change, and asks the repository to reload them when a
 * broadcast arrives.
 */
package app.device

import android.content.Intent
import app.location.LocationSettings
import app.trigger.TriggerDataSource
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.LocationSettingsRepository

class LocationSettingsTracker(
    val locationSettingsRepository: LocationSettingsRepository
) : BaseTrigger(), LocationSettingsRepository.LocationSettingsListener {

    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            // Unlike the other location trackers, there is no registration check here, so every
            // assignment is passed straight to the repository.
            if (value == null) {
                locationSettingsRepository.removeListener(this)
            } else {
                locationSettingsRepository.addListener(this)
            }
        }
    override var triggerType = LocationTrigger.LOCATION_SETTINGS_UPDATED_TRIGGER

    override fun onSettingsChanged(locationSettings: LocationSettings) {
        "Location enabled state changed to ${locationSettings.isEnabled}"
        notifyStateUpdated()
    }

    /** A location provider was switched: the settings are read again. */
    override fun onBroadcast(intent: Intent) {
        locationSettingsRepository.refreshSettings()
    }

    /**
     * The states covered are location enabled or disabled, each in a mandatory and an optional
     * form.
     */
    override val triggerStates: List<TriggerState> = listOf(
        TriggerState.LOCATION_ENABLED_MANDATORY,
        TriggerState.LOCATION_DISABLED_MANDATORY,
        TriggerState.LOCATION_ENABLED_OPTIONAL,
        TriggerState.LOCATION_DISABLED_OPTIONAL
		)
}
