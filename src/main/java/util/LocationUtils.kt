package util

import android.location.Location

/** Checks on locations read from the device or from server lists. */
object LocationUtils {

    /** True when latitude and longitude lie within their valid ranges. */
    @JvmStatic
    fun isValid(location: Location?): Boolean =
        location != null && location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0
}
