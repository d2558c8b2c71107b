/*
 * Wraps the header view, already inflated, and finds its four value fields by id; each lookup is
 * forced non-null, so a header lacking one of these ids throws inside bind.
 */
package databinding

import android.view.View
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * View binding of layout_top_stats.xml: the header figures of the map tab.
 */
class LayoutTopStatsBinding(
    val root: View,
    val tvTopStatsTestsValue: TextView,
    val tvTopStatsPlacesValue: TextView,
    val tvTopStatsPercentCellValue: TextView,
    val tvTopStatsPercentWifiValue: TextView
) {
    companion object {
        /**
         * FragmentMapBinding.bind calls this with the view found under the top-stats include id.
         */
        @JvmStatic
        fun bind(view: View) = LayoutTopStatsBinding(
            view,
            view.findViewById<TextView>(R.id.tvTopStatsTestsValue)!!,
            view.findViewById<TextView>(R.id.tvTopStatsPlacesValue)!!,
            view.findViewById<TextView>(R.id.tvTopStatsPercentCellValue)!!,
            view.findViewById<TextView>(R.id.tvTopStatsPercentWifiValue)!!
        )
    }
}
