// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): a camera move as a plain function.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/** A camera move: turns the current camera into the next one. */
class CameraUpdate internal constructor(internal val applyTo: (CameraPosition) -> CameraPosition)
