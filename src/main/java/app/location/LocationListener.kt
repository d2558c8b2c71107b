package app.location

import android.location.Location

/** Receives the device locations a [LocationRepository] finds. */
interface LocationListener {
    /**
     * location may be null, and handlers must accept that.
     */
    fun onLocationChanged(location: Location?)

    /** No location can be had: the permission is missing or the lookup failed. */
    fun onLocationUnavailable()
}
