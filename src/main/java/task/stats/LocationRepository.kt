package task.stats

import app.config.DeviceLocation

/**
 * The device's location as the measurement jobs read it: the last one known, and a fresh one on
 * request, handed to the listeners when it comes.
 */
interface LocationRepository {
    fun prepare()

    fun lastLocation(): DeviceLocation

    fun requestLocationUpdate()

    fun addListener(listener: LocationImprovedListener)

    fun removeListener(listener: LocationImprovedListener)

    /** Told each new location. */
    interface LocationImprovedListener {
        fun onLocationImproved(deviceLocation: DeviceLocation)
    }
}
