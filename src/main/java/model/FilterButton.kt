package model

import android.widget.TextView
import ui.MonsterPrefs

/**
 * One of the All/Best/Worst toggles of the map tab, with the filter it selects.
 */
data class FilterButton(val button: TextView, val filter: MonsterPrefs.PerformanceFilter)
