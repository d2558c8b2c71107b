package ui.map

import android.view.View

/**
 * The no-permission card's button: asks for the location permission again.
 */
class RequestPermissionClickListener(private val fragment: MapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Same call as the locate-me button.
        fragment.statsViewModel.refreshIfNeeded(true)
    }
}
