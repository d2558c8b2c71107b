package app.databinding

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of layout_message_card.xml: a card with one message (location switched off).
 */
class LayoutMessageCardBinding(val root: CardView, val message: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutMessageCardBinding(view as CardView, view.findViewById<TextView>(R.id.message)!!)
    }
}
