/*
 * One-time events the coverage map view model sends through sendAction, as opposed to state
 * updates. ShowNetworkFilter carries the current filter settings and the operator list so the
 * filter can be drawn from them.
 */
package app.coveragemap

import coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

sealed class CoverageMapEvent : app.ui3.CoverageMapEvent {
    object ShowEmpty : CoverageMapEvent()
    object ShowLoading : CoverageMapEvent()
    object HideLocationBanner : CoverageMapEvent()
    object ShowPermissionRequired : CoverageMapEvent()
    object ShowError : CoverageMapEvent()
    object ShowRetry : CoverageMapEvent()
    data class ShowNetworkFilter(val filterSettings: CoverageMapFilterSettings, val operatorList: ArrayList<OperatorNetwork>) : CoverageMapEvent()
    object ShowSuccess : CoverageMapEvent()
}
