package app.databinding

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

/**
 * View binding of layout_search_view.xml: the city search card.
 */
class SearchCardBinding(
    val root: CardView,
    val clearButton: AppCompatImageView,
    val exitButton: AppCompatImageButton,
    val searchTextView: AppCompatAutoCompleteTextView
)
