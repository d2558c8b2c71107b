/*
 * Map screen actions: refresh, or apply a newly chosen filter.
 */
package app.map

import model.FilterButton
import app.ui3.CoverageMapEvent

sealed class MapAction : CoverageMapEvent
{
    object Refresh : MapAction()
    data class UpdateFilterSelected(val filter: FilterButton) : MapAction()
}
