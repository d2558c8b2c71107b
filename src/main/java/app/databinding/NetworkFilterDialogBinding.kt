/*
 * Binds the network filter dialog: inflate makes the layout without a parent, and bind finds its
 * radio group, three checkboxes and two icons by id.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of network_filter_dialog.xml: the coverage map's network filter.
 */
class NetworkFilterDialogBinding(
    val root: View,
    val networkRadioGroup: RadioGroup,
    val TwoG3GBox: CheckBox,
    val fourGBox: CheckBox,
    val fiveGBox: CheckBox,
    val infoIcon: View,
    val closeIcon: View
) {
    companion object {
        /**
         * Inflated with no parent, so the root's layout_ attributes are not applied and the caller
         * must place the root view itself, for example as a dialog's content view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.network_filter_dialog, null, false))

        /**
         * Each !! throws NullPointerException if the layout lacks that id.
         */
        @JvmStatic
        fun bind(view: View) = NetworkFilterDialogBinding(
            view,
            view.findViewById<RadioGroup>(R.id.networkRadioGroup)!!,
            view.findViewById<CheckBox>(R.id.TwoG3GBox)!!,
            view.findViewById<CheckBox>(R.id.fourGBox)!!,
            view.findViewById<CheckBox>(R.id.fiveGBox)!!,
            view.findViewById<View>(R.id.infoIcon)!!,
            view.findViewById<View>(R.id.closeIcon)!!
        )
    }
}
