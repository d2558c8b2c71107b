package app.map

import model.FilterButton
import viewmodel.CoverageMapEvent

/**
 * User actions sent to the map view model.
 */
sealed class MapAction : CoverageMapEvent
{
    object Refresh : MapAction()
    data class UpdateFilterSelected(val filter: FilterButton) : MapAction()
}
