/*
 * Click handler for a map filter button: it stores the chosen filter's value in preferences,
 * resets the look of the other buttons, then tells the view model which button is selected and
 * reloads.
 */
package ui.map

import android.view.View
import app.map.MapAction
import meteor.test.and.grade.internet.connection.speed.R
import model.FilterButton
import ui.MonsterPrefs

/**
 * Selects the All/Best/Worst filter at [index]: saves it, marks its toggle and reloads the markers.
 */
class FilterClickListener(
    private val fragment: MapFragment,
    private val filters: List<FilterButton>,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val selected = filters[index]
        MonsterPrefs.getPrefs().edit().putInt("pref_map_filter", selected.filter.value).apply()
        for (other in filters) {
            // Identity, not equality, picks out the clicked button, which is left untouched here.
            if (other !== selected) {
                other.button.setBackgroundResource(0)
                other.button.setTextColor(fragment.resources.getColor(R.color.filter_text_color))
            }
        }
        fragment.statsViewModel.sendAction(MapAction.UpdateFilterSelected(selected))
        fragment.statsViewModel.refresh()
    }
}
