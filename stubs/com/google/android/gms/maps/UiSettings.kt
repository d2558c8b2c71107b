// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): keeps the gesture switches.
package com.google.android.gms.maps

/** Gesture and toolbar switches of the stand-in map. */
class UiSettings internal constructor() {
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isMapToolbarEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) {
        isRotateGesturesEnabled = enabled
        isScrollGesturesEnabled = enabled
        isZoomGesturesEnabled = enabled
    }
}
