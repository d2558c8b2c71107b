/*
 * A mutable snapshot of the banner state, last location and filter, which the view model edits in
 * place and republishes.
 */
package app.coveragemap

import android.location.Location
import coverage.CoverageMapFilterSettings

data class CoverageMapUiState(
    var locationBannerState: LocationPermissionState = LocationPermissionState.DefaultState.INSTANCE,
    var location: Location? = null,
    var filterSettings: CoverageMapFilterSettings? = null
)
