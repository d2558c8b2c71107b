/*
 * Wraps the permission card: bind casts the view to CardView and finds its message text and its
 * button by id.
 */
package app.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of layout_no_permission.xml: the card asking for the location permission.
 */
class LayoutNoPermissionBinding(val root: CardView, val message: TextView, val button: Button) {
    companion object {
        /**
         * Fails with ClassCastException on a root that is not a CardView, and with
         * NullPointerException on a missing id.
         */
        @JvmStatic
        fun bind(view: View) = LayoutNoPermissionBinding(
            view as CardView,
            view.findViewById<TextView>(R.id.message)!!,
            view.findViewById<Button>(R.id.button)!!
        )
    }
}
