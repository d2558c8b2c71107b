/*
 * State updates the view model sends through sendState. ShowState carries the whole snapshot,
 * while the other cases carry one targeted change, such as the selected filter or the loaded city
 * list.
 */
package app.coveragemap

import coverage.City
import coverage.CoverageMapFilterSettings

sealed class CoverageMapUiStateUpdate : app.ui3.CoverageMapUiStateUpdate {
    object ShowIdle : CoverageMapUiStateUpdate()
    data class UpdateCitiesList(val cityList: ArrayList<City?>) : CoverageMapUiStateUpdate()
    data class ShowState(val state: CoverageMapUiState) : CoverageMapUiStateUpdate()
    data class UpdateFilterSelected(val filterSettings: CoverageMapFilterSettings): CoverageMapUiStateUpdate()
    data class CitySelectedState(val city: City): CoverageMapUiStateUpdate()
}
