/*
 * Snapshot of the map screen's permission, location setting, current location and chosen filter;
 * the defaults mean nothing is granted and the filter is ALL.
 */
package app.map

import android.location.Location
import ui.MonsterPrefs.PerformanceFilter

data class MapAndStatsUiState(
        var locationPermissionsGranted: Boolean = false,
        var locationEnabled: Boolean = false,
        var location: Location? = null,
        var selectedFilter: PerformanceFilter = PerformanceFilter.ALL,
)
