/*
 * Card view that hosts an autocomplete search field with clear and exit buttons. Its init block
 * inflates the layout, binds the three children and attaches listeners built with this view. It
 * then applies styled attributes for hint text, text color and hint color. The property setters
 * push each value to the bound text view, so the attribute values take effect as soon as they are
 * assigned. Hiding the view empties the typed text.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import app.databinding.SearchCardBinding
import app.listener.ViewClickListener
import app.search.SearchClearClickListener
import app.search.SearchEditorActionListener
import app.search.SearchItemClickListener
import app.search.SearchTextWatcher
import coverage.City
import coveragemap.SearchAdapter

class SearchCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : CardView(context, attrs, 0) {

    /**
     * Null only until init assigns it; the setters use safe calls, so they do nothing before
     * binding.
     */
    var binding: SearchCardBinding? = null

    var hintText: String = ""
        set(value) {
            field = value
            binding?.searchTextView?.hint = value
        }

    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            binding?.searchTextView?.setTextColor(value)
        }

    var hintTextColor = Color.DKGRAY
        set(value) {
            field = value
            binding?.searchTextView?.setHintTextColor(value)
        }

    var editorActionListener: ((v: TextView, actionId: Int, event: KeyEvent?) -> Unit)? = null
    var itemClick: ((City) -> Unit)? = null
    var closeClick: (() -> Unit)? = null

    var adapter: SearchAdapter? = null
        set(value) {
            field = value
            binding?.searchTextView?.setAdapter(value)
        }

    init {

        // Inflated with attachToRoot false and then added explicitly, so the layout root becomes a
        // child of this card.
        val v = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_search_view, this, false)

        addView(v)

        // Each required child is looked up by ID; a missing one throws NullPointerException naming
        // its resource.
        binding = SearchCardBinding(
            v as CardView,
            v.findViewById<AppCompatImageView>(R.id.clearButton) ?: throw NullPointerException(
                "Missing required view with ID: ${v.resources.getResourceName(R.id.clearButton)}"
            ),
            v.findViewById<AppCompatImageButton>(R.id.exitButton) ?: throw NullPointerException(
                "Missing required view with ID: ${v.resources.getResourceName(R.id.exitButton)}"
            ),
            v.findViewById<AppCompatAutoCompleteTextView>(R.id.searchTextView) ?: throw NullPointerException(
                "Missing required view with ID: ${v.resources.getResourceName(R.id.searchTextView)}"
            )
        )

        with(binding!!) {
            searchTextView.setOnEditorActionListener(SearchEditorActionListener(this@SearchCardView))
            searchTextView.setOnItemClickListener(SearchItemClickListener(this@SearchCardView))
            searchTextView.addTextChangedListener(SearchTextWatcher(this@SearchCardView))
            exitButton.setOnClickListener(SearchClearClickListener(this@SearchCardView))
            clearButton.setOnClickListener(ViewClickListener(this@SearchCardView, 1))
        }

        // Indices 0, 1 and 2 are read as hint, text color and hint color. An unset color keeps the
        // current default, black or dark gray.
        context.obtainStyledAttributes(attrs, R.styleable.SearchCardView, 0, 0).let {
            // The hint is overwritten only when the attribute is present; the !! assumes a present
            // value resolves to a string.
            if (it.hasValue(0)) {
                hintText = it.getString(0)!!
            }
            textColor = it.getColor(1, this.textColor)
            hintTextColor = it.getColor(2, this.hintTextColor)
            setBackgroundColor(resources.getColor(android.R.color.transparent))

            // The TypedArray must be recycled once reading is done.
            it.recycle()
        }
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Both INVISIBLE and GONE clear the query. changedView may be this view or an ancestor.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            binding?.searchTextView?.setText("")
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
