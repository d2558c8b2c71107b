// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker kept by the stand-in map.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A marker on the stand-in map, built from its options. */
class Marker internal constructor(private val map: GoogleMap, val options: MarkerOptions) {
    var tag: Any? = null

    val position: LatLng get() = options.position

    val zIndex: Float get() = options.zIndex

    fun setIcon(icon: BitmapDescriptor?) {
        options.icon(icon)
    }

    fun remove() {
        map.markers.remove(this)
    }
}
