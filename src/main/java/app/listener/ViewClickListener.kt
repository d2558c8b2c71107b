package app.listener

import android.view.View
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * A click handled by its [kind]: 1 clears the text of a [SearchCardView].
 */
class ViewClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    /**
     * Kinds other than 1 do nothing. Kind 1 needs a SearchCardView target, or the cast throws.
     */
    override fun onClick(view: View) {
        when (kind) {
            1 -> (target as SearchCardView).binding?.searchTextView?.setText("")
        }
    }
}
