// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps): the real one needs
// the Play services app to be initialised. Descriptors wrap the bitmap itself.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.dynamic.ObjectWrapper

/** Makes marker icons from bitmaps. */
object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(image))

    @JvmStatic
    fun defaultMarker(): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(DEFAULT))

    private const val DEFAULT = "default"
}
