package app.listeners

import android.view.View
import coveragemap.CoverageMapFragment

/**
 * A click on the coverage map handled by its [kind]: 1 is the locate-me button.
 */
class ClickListener(private val fragment: CoverageMapFragment, private val kind: Int) : View.OnClickListener {
    /**
     * Kinds other than 1 do nothing. Kind 1 asks the view model to locate.
     */
    override fun onClick(view: View) {
        when (kind) {
            1 -> fragment.viewModel.onLocationButtonClicked()
        }
    }
}
