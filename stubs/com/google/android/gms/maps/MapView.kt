// Stand-in for com.google.android.gms.maps.MapView (play-services-maps): the real view never becomes ready
// without the Play services app. This one hands out a plain GoogleMap once created and draws its markers as dots.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.FrameLayout

/** A map view that becomes ready after onCreate and keeps one [GoogleMap]. */
class MapView(context: Context) : FrameLayout(context) {

    private val map = GoogleMap(this)
    private var created = false
    private val pending = ArrayList<OnMapReadyCallback>()
    private val paint = Paint().apply { color = Color.RED }

    init {
        setWillNotDraw(false)
    }

    fun onCreate(savedInstanceState: Bundle?) {
        created = true
        pending.forEach { deliver(it) }
        pending.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (created) deliver(callback) else pending.add(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    /**
     * These do nothing here; the real view drives its map's rendering through them.
     */
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val camera = map.cameraPosition
        val scale = 256.0 * Math.pow(2.0, camera.zoom.toDouble()) / 360.0
        for (marker in map.markers) {
            val p = marker.position
            val x = width / 2f + ((p.longitude - camera.target.longitude) * scale).toFloat()
            val y = height / 2f - ((p.latitude - camera.target.latitude) * scale).toFloat()
            canvas.drawCircle(x, y, 8f, paint)
        }
    }
}
