// Stand-in for com.google.android.gms.maps.Projection (play-services-maps): the visible region around the camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion

/** The visible region of the stand-in map: one tile's span around the camera target. */
class Projection internal constructor(private val camera: CameraPosition) {
    val visibleRegion: VisibleRegion get() {
        // Ignores the view's size and the Mercator stretch, unlike the real projection.
        val half = 180.0 / Math.pow(2.0, camera.zoom.toDouble())
        val t = camera.target
        val south = (t.latitude - half).coerceAtLeast(-85.0)
        val north = (t.latitude + half).coerceAtMost(85.0)
        val west = (t.longitude - half).coerceAtLeast(-180.0)
        val east = (t.longitude + half).coerceAtMost(180.0)
        return VisibleRegion(
            LatLng(south, west), LatLng(south, east), LatLng(north, west), LatLng(north, east),
            LatLngBounds(LatLng(south, west), LatLng(north, east))
        )
    }
}
