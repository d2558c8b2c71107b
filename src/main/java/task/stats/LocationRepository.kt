package task.stats

import app.config.DeviceLocation

/**
 * The device's location as the measurement jobs and location triggers read it: the last one known,
 * and a fresh one on request, handed to the listeners when it comes; expiry listeners hear when the
 * newest location has grown older than the configured maximum age.
 */
interface LocationRepository {
    fun prepare()

    /**
     * Returns a value, not null, so callers test it for an unknown location.
     */
    fun lastLocation(): DeviceLocation

    /**
     * The fix arrives through the improved listeners, not as a return value.
     */
    fun requestLocationUpdate()

    fun addListener(listener: LocationImprovedListener)

    fun removeListener(listener: LocationImprovedListener)

    fun isImprovedRegistered(listener: LocationImprovedListener): Boolean

    /**
     * Expiry listeners are kept apart from the improved listeners and need their own removal.
     */
    fun registerExpired(listener: LocationExpiredListener)

    fun unregisterExpired(listener: LocationExpiredListener)

    fun isExpiredRegistered(listener: LocationExpiredListener): Boolean

    /** Told each new location. */
    interface LocationImprovedListener {
        fun onLocationImproved(deviceLocation: DeviceLocation)
    }

    /** Told when the newest location has expired. */
    interface LocationExpiredListener {
        fun onExpired()
    }
}
