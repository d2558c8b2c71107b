package coveragemap

import android.view.View
import app.coveragemap.CoverageMapEvent

/**
 * The background-location sheet's "not now": closes the sheet.
 */
class BackgroundDismissListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only sends the event; the view model decides how the screen changes.
        fragment.viewModel.sendAction(CoverageMapEvent.ShowEmpty)
    }
}
