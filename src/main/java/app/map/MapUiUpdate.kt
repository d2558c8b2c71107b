/*
 * Updates sent to the map screen: a whole UI state, a new marker list, or new header statistics.
 */
package app.map

import results.SpeedTestResult
import app.ui3.CoverageMapUiStateUpdate
import stats.StatsData

sealed class MapUiUpdate : CoverageMapUiStateUpdate

{
    data class UiState(val state: MapAndStatsUiState) : MapUiUpdate()
    data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapUiUpdate()
    data class UpdateHeaderStats(val headerStates: StatsData) : MapUiUpdate()


}
