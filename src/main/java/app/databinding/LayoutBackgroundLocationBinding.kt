/*
 * Holds the banner's root view and its two buttons, found by id when bind is called.
 */
package app.databinding

import android.view.View
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of layout_background_location.xml: the background-location banner's buttons.
 */
class LayoutBackgroundLocationBinding(val root: View, val learnHowButton: View, val minimiseButton: View) {
    companion object {
        /**
         * A missing learnHowButton or minimiseButton id makes bind throw NullPointerException.
         */
        @JvmStatic
        fun bind(view: View) = LayoutBackgroundLocationBinding(
            view,
            view.findViewById<View>(R.id.learnHowButton)!!,
            view.findViewById<View>(R.id.minimiseButton)!!
        )
    }
}
