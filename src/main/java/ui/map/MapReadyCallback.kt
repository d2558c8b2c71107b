package ui.map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import ui.MarkerClickConsumer

/**
 * Hands the ready map to the marker manager and loads the markers of the selected filter.
 */
class MapReadyCallback(private val fragment: MapFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        fragment.mapViewModel.map = googleMap
        googleMap.setOnMarkerClickListener(MarkerClickConsumer())
        // The map is stored first so the refresh has one to draw on.
        fragment.statsViewModel.refresh()
    }
}
