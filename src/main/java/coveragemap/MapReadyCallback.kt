package coveragemap

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * Keeps the ready map, follows its camera and lays the coverage tiles over it.
 */
class MapReadyCallback(private val fragment: CoverageMapFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        // Kept on the fragment so other code can use the ready map.
        fragment.map = googleMap
        // The fragment itself is called each time the camera stops moving.
        googleMap.setOnCameraIdleListener(fragment)
        fragment.refreshTileOverlay(googleMap)
    }
}
