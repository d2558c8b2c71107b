package ui.map

import android.view.View

/**
 * The locate-me button: refreshes the location, or asks for the permission when it is missing.
 */
class FabClickListener(private val fragment: MapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Passes true, as the no-permission card's button does.
        fragment.statsViewModel.refreshIfNeeded(true)
    }
}
