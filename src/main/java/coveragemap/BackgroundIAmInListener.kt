package coveragemap

import android.view.View
import app.coveragemap.CoverageMapEvent

/**
 * The background-location sheet's "I'm in": asks for background location.
 */
class BackgroundIAmInListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    /**
     * Only hides the location banner through the view model; nothing here requests a permission.
     */
    override fun onClick(view: View) {
        fragment.viewModel.sendAction(CoverageMapEvent.HideLocationBanner)
    }
}
