package coveragemap

import android.view.View

/**
 * The filter card: opens the network filter.
 */
class FilterButtonListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    /**
     * The view model decides what opening the filter means; the fragment only passes the tap on.
     */
    override fun onClick(view: View) {
        fragment.viewModel.onFilterClicked()
    }
}
