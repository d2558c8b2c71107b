/*
 * On tap, this closes the suggestion dropdown and then calls the card's closeClick callback if one
 * is set. The card's binding must not be null.
 */
package app.search

import android.view.View
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchClearClickListener(
    private val searchCard: SearchCardView
) : View.OnClickListener {
    override fun onClick(view: View) {
        searchCard.binding!!.searchTextView.dismissDropDown()
        searchCard.closeClick?.let { it() }
    }
}
