/*
 * Forwards only the keyboard's Done action to the card's editorActionListener.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchEditorActionListener(
    private val searchCard: SearchCardView
) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(
        textView: TextView,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Done is reported as handled even when no callback is set. Any other action returns
        // false, so the system applies its default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            searchCard.editorActionListener?.let { it(textView, actionId, keyEvent) }
            true
        } else {
            false
        }
    }
}
