package app.location

/** Source of the device's location for the map screens. */
interface LocationRepository {
    /** Asks once for the last known location. */
    fun fetchLastLocation()

    /** Delivers the last known location, then location updates, to the listener. */
    fun startLocationUpdates()

    /**
     * Accepts null, so no listener is left set.
     */
    fun setListener(listener: LocationListener?)

    /** Stops location updates. */
    fun release()
}
