/*
 * Binds the coverage tab's layout: bind finds each direct view by id and passes nested layouts to
 * their own bindings, which look up their children in turn. Inflate only inflates the layout and
 * hands the result to bind, and parts used only as a whole get an IncludeBinding.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * View binding of coverage_map.xml: the coverage tab.
 */
class CoverageMapBinding(
    val coverageMapRootLayout: ViewGroup,
    val search: SearchCardView,
    val locationSearchButton: View,
    val locateMeButton: View,
    val locationPermissionView: View,
    val locationPermissionMapImage: View,
    val filterCard: LayoutFilterCardBinding,
    val locationDisabled: LayoutMessageCardBinding,
    val noPermission: LayoutNoPermissionBinding,
    val background: LayoutBackgroundLocationBinding,
    val backgroundLocationPermissionView: IncludeBinding,
    val coverageMapLegend: IncludeBinding
) {
    companion object {
        /**
         * JvmStatic lets Java call CoverageMapBinding.inflate directly, without going through
         * Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.coverage_map, parent, attachToParent))

        /**
         * The root must be a ViewGroup or the cast throws ClassCastException, and every id must be
         * present, since each !! throws NullPointerException on a missing view.
         */
        @JvmStatic
        fun bind(view: View) = CoverageMapBinding(
            view as ViewGroup,
            view.findViewById<SearchCardView>(R.id.search)!!,
            view.findViewById<View>(R.id.locationSearchButton)!!,
            view.findViewById<View>(R.id.locateMeButton)!!,
            view.findViewById<View>(R.id.locationPermissionView)!!,
            view.findViewById<View>(R.id.locationPermissionMapImage)!!,
            LayoutFilterCardBinding.bind(view.findViewById<View>(R.id.filterCard)!!),
            LayoutMessageCardBinding.bind(view.findViewById<View>(R.id.locationDisabled)!!),
            LayoutNoPermissionBinding.bind(view.findViewById<View>(R.id.noPermission)!!),
            LayoutBackgroundLocationBinding.bind(view.findViewById<View>(R.id.background)!!),
            IncludeBinding(view.findViewById<View>(R.id.backgroundLocationPermissionView)!!),
            IncludeBinding(view.findViewById<View>(R.id.coverageMapLegend)!!)
        )
    }
}
