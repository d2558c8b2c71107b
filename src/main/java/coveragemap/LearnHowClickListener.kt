package coveragemap

import android.view.View
import app.coveragemap.CoverageMapEvent

/**
 * The background-location banner's "learn how": shows the sheet explaining the request.
 */
class LearnHowClickListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    /**
     * Only sends ShowLoading through the view model; the sheet is not opened here.
     */
    override fun onClick(view: View) {
        fragment.viewModel.sendAction(CoverageMapEvent.ShowLoading)
    }
}
