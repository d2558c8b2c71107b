package coveragemap

import android.view.View
import androidx.core.view.isVisible

/**
 * The search button: swaps the button and the filter card for the city search card.
 */
class LocationSearchClickListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Throws if the fragment's views are already destroyed; a tap can only come while the
        // binding is set.
        with(fragment.binding!!) {
            locationSearchButton.isVisible = false
            filterCard.root.isVisible = false
            // Reset so the search card shows face-on even when something earlier rotated it.
            search.rotationX = 0f
            search.isEnabled = true
            search.isVisible = true
            // Comes after the card is made visible and enabled, because a hidden or disabled view
            // cannot take focus.
            search.binding?.searchTextView?.requestFocus()
        }
    }
}
