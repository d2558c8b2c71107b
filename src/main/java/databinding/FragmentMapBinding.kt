/*
 * Gives the map tab typed access to its views: inflate inflates the layout and passes the root to
 * bind, which finds each view by id and wraps the three included layouts in their own bindings.
 * Each lookup is forced non-null, so a layout lacking any of these ids fails inside bind with a
 * NullPointerException rather than later.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.databinding.LayoutMessageCardBinding
import app.databinding.LayoutNoPermissionBinding
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of fragment_map.xml: the map tab.
 */
class FragmentMapBinding(
    val root: View,
    val mapContainerLayout: ViewGroup,
    val tvAllResults: TextView,
    val tvBestResult: TextView,
    val tvWorstResult: TextView,
    val fabLocation: View,
    val layoutNoPermission: LayoutNoPermissionBinding,
    val layoutGpsSwitchedOn: LayoutMessageCardBinding,
    val layoutTopStats: LayoutTopStatsBinding
) {
    companion object {
        /**
         * The defaults inflate without a parent and unattached, and JvmOverloads also gives Java
         * callers the one- and two-argument forms.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_map, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = FragmentMapBinding(
            view,
            view.findViewById<ViewGroup>(R.id.mapContainerLayout)!!,
            view.findViewById<TextView>(R.id.tvAllResults)!!,
            view.findViewById<TextView>(R.id.tvBestResult)!!,
            view.findViewById<TextView>(R.id.tvWorstResult)!!,
            view.findViewById<View>(R.id.fabLocation)!!,
            LayoutNoPermissionBinding.bind(view.findViewById<View>(R.id.layoutNoPermission)!!),
            LayoutMessageCardBinding.bind(view.findViewById<View>(R.id.layoutGpsSwitchedOn)!!),
            LayoutTopStatsBinding.bind(view.findViewById<View>(R.id.layoutTopStats)!!)
        )
    }
}
