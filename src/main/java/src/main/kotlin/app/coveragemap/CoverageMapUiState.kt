package app.coveragemap

import android.location.Location
import common.AudioStateTriggerType
import coverage.CoverageMapFilterSettings

/**
 * Mutable fields; the same instance is updated in place and republished by the view model.
 */
data class CoverageMapUiState(
    var locationBannerState: AudioStateTriggerType = AudioStateTriggerType.LocationBannerHidden,
    var location: Location? = null,
    var filterSettings: CoverageMapFilterSettings? = null
)
