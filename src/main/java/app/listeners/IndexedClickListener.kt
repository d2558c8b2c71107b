package app.listeners

import android.view.View
import coveragemap.CoverageMapFragment

/**
 * A click in the coverage map's filter handled by its [kind]: 1 closes the filter.
 */
class IndexedClickListener(private val fragment: CoverageMapFragment, private val kind: Int) : View.OnClickListener {
    /**
     * Kinds other than 1 do nothing. Kind 1 dismisses the filters dialog.
     */
    override fun onClick(view: View) {
        when (kind) {
            1 -> fragment.filtersDialog.dismiss()
        }
    }
}
