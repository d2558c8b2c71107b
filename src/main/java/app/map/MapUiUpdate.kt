package app.map

import model.SpeedTestResult
import summary.StatsData
import viewmodel.CoverageMapUiStateUpdate

/**
 * Updates emitted to the map view: the whole state, the markers, or the header stats.
 */
sealed class MapUiUpdate : CoverageMapUiStateUpdate

{
    data class UiState(val state: MapAndStatsUiState) : MapUiUpdate()
    data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapUiUpdate()
    data class UpdateHeaderStats(val headerStates: StatsData) : MapUiUpdate()


}
