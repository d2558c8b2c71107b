/*
 * Wraps the filter card: bind casts the given view to CardView and looks up its container and two
 * text views by id.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of layout_filter_card.xml: the coverage map's operator and network type card.
 */
class LayoutFilterCardBinding(
    val root: CardView,
    val filterCardContainer: View,
    val operatorTextView: TextView,
    val networkTypeTextView: TextView
) {
    companion object {
        /**
         * Throws ClassCastException if the view passed in is not a CardView, and
         * NullPointerException if any of the three ids is missing.
         */
        @JvmStatic
        fun bind(view: View) = LayoutFilterCardBinding(
            view as CardView,
            view.findViewById<View>(R.id.filterCardContainer)!!,
            view.findViewById<TextView>(R.id.operatorTextView)!!,
            view.findViewById<TextView>(R.id.networkTypeTextView)!!
        )
    }
}
