/*
 * Orders City objects by their distance in metres from a fixed map position, nearest first.
 * Sorting with it puts the closest city at the front.
 */
package coverage

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/**
 * Compares the two input cities by their distance to the specific point on the map.
 **/
internal class CityDistanceComparator(private val position: LatLng) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {

        // Any element that is not a City, including null, makes this cast throw.
        val city1 = (o1 as City)
        val diff1 = FloatArray(1)
        Location.distanceBetween(
            city1.latitude,
            city1.longitude,
            position.latitude,
            position.longitude,
            diff1
        )

        val city2 = (o2 as City)
        val diff2 = FloatArray(1)
        Location.distanceBetween(
            city2.latitude,
            city2.longitude,
            position.latitude,
            position.longitude,
            diff2
        )

        return compareValues(diff1[0], diff2[0])
    }
}
