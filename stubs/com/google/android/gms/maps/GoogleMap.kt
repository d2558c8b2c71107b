// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps): the real class draws through the
// Play services app, which Robolectric lacks. This one keeps the markers, camera and tile overlays it is given.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

/** A plain map: holds markers, the camera and tile overlays; camera moves end in an idle callback. */
class GoogleMap internal constructor(private val view: MapView) {

    /** Markers on the map, in the order they were added. */
    val markers = ArrayList<Marker>()

    /** Tile overlays on the map. */
    val tileOverlays = ArrayList<TileOverlay>()

    var isMyLocationEnabled = false

    private var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    private var idleListener: OnCameraIdleListener? = null
    private var markerClickListener: OnMarkerClickListener? = null

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface CancelableCallback {
        fun onCancel()
        fun onFinish()
    }

    val cameraPosition: CameraPosition get() = camera

    val projection: Projection get() = Projection(camera)

    val uiSettings = UiSettings()

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markers.add(it) }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay =
        TileOverlay(this, options.tileProvider!!).also {
            tileOverlays.add(it)
            it.requestTiles(camera)
        }

    fun moveCamera(update: CameraUpdate) {
        camera = update.applyTo(camera)
        tileOverlays.forEach { it.requestTiles(camera) }
        view.post { idleListener?.onCameraIdle() }
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /**
     * onFinish runs before this returns; the real map calls it only once the animation has ended.
     */
    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        moveCamera(update)
        callback?.onFinish()
    }

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) =
        animateCamera(update, callback)

    fun clear() {
        markers.clear()
        tileOverlays.clear()
    }

    /** As the real map reports its first rest once drawn, a new listener hears the camera idle once. */
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
        view.post { listener?.onCameraIdle() }
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    /**
     * Always true here; the real map returns false when the style cannot be parsed.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean = true
}
