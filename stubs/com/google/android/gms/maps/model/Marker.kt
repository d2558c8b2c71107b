// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker kept by the stand-in map.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A marker on the stand-in map, built from its options. */
class Marker internal constructor(private val map: GoogleMap, val options: MarkerOptions) {
    private var tag: Any? = null

    fun getPosition(): LatLng = options.position

    fun getZIndex(): Float = options.zIndex

    fun setTag(tag: Any?) {
        this.tag = tag
    }

    fun getTag(): Any? = tag

    fun remove() {
        map.markers.remove(this)
    }
}
