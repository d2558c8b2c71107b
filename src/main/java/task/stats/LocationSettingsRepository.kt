package task.stats

import app.location.LocationSettings

/** The device's location settings as the location-settings triggers follow them. */
interface LocationSettingsRepository {
    /**
     * refreshSettings rereads this. Listeners hear only switches on or off.
     */
    var settings: LocationSettings

    fun addListener(listener: LocationSettingsListener)

    fun removeListener(listener: LocationSettingsListener)

    /** Reads the settings again and tells the listeners when location was switched on or off. */
    fun refreshSettings()

    /** Told the new settings after location was switched on or off. */
    fun interface LocationSettingsListener {
        fun onSettingsChanged(locationSettings: LocationSettings)
    }
}
