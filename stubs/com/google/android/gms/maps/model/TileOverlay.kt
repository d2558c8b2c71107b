// Stand-in for com.google.android.gms.maps.model.TileOverlay (play-services-maps): asks its provider for the
// tile under the camera, on a background thread as the real map does, and keeps what it gets.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/** A tile overlay on the stand-in map. */
class TileOverlay internal constructor(private val map: GoogleMap, private val provider: TileProvider) {

    /** Tiles the provider returned, in the order they arrived. */
    val tiles: MutableList<Tile> = CopyOnWriteArrayList()

    private var removed = false

    internal fun requestTiles(camera: CameraPosition) {
        val zoom = floor(camera.zoom).toInt()
        val n = 1 shl zoom
        val lat = Math.toRadians(camera.target.latitude)
        val x = floor((camera.target.longitude + 180.0) / 360.0 * n).toInt().coerceIn(0, n - 1)
        val y = floor((1 - ln(tan(lat) + 1 / Math.cos(lat)) / PI) / 2 * n).toInt().coerceIn(0, n - 1)
        executor.execute {
            if (!removed) provider.getTile(x, y, zoom)?.let { tiles.add(it) }
        }
    }

    fun remove() {
        removed = true
        map.tileOverlays.remove(this)
    }

    /**
     * Only empties the list; the real overlay also asks its provider for the tiles again.
     */
    fun clearTileCache() {
        tiles.clear()
    }

    companion object {
        /** The thread tiles are fetched on. */
        @JvmStatic
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
