package app.search

import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchClearClickListener(
    private val searchCard: SearchCardView
) : View.OnClickListener {
    override fun onClick(view: View) {
        (searchCard.binding.searchInput as AppCompatAutoCompleteTextView).dismissDropDown()
        searchCard.closeClick?.let { it() }
    }
}
