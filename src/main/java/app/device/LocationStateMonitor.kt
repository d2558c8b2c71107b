/*
 * Keeps the last known location settings and tells registered listeners when a refresh finds that
 * the enabled flag has changed. refreshSettings pulls a fresh value from locationDataSource, which
 * must be assigned before the first call. The listener list has its own lock, and listeners are
 * called while that lock is held.
 */
package app.device

import app.location.LocationSettings
import app.location3.LocationProvider
import task.stats.LocationSettingsRepository

class LocationStateMonitor : LocationSettingsRepository {



    private val listeners = ArrayList<LocationSettingsRepository.LocationSettingsListener>()
    lateinit var locationDataSource: LocationProvider
    override var settings : LocationSettings = LocationSettings(
        isEnabled = false,
        isHighAccuracy = false,
        isGooglePlayApiAvailable = false
    )


    /**
     * A listener that is already registered is not added a second time.
     */
    override fun addListener(listener: LocationSettingsRepository.LocationSettingsListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun removeListener(listener: LocationSettingsRepository.LocationSettingsListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    override fun refreshSettings() {
        val newSettings = locationDataSource.getRequest()
        "newSettings: $newSettings"
        "locationSettings: $settings"
        if (newSettings == settings) return
        // A change only in accuracy or Play API availability is dropped and settings keeps its old
        // value, so those two fields can lag behind the source.
        if (newSettings.isEnabled == settings.isEnabled) return
        settings = newSettings
        "Settings enabled/disabled updated. $newSettings"

        synchronized(listeners) {
            listeners.forEach {
                it.onSettingsChanged(newSettings)
            }
        }
    }


}
