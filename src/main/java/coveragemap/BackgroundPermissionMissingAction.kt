package coveragemap

import app.coveragemap.LocationPermissionState

/**
 * Runs once the no-permission card is gone while background location is missing: shows the
 * location-disabled card while location is switched off.
 */
class BackgroundPermissionMissingAction(
    private val state: LocationPermissionState.BackgroundPermissionNotGranted,
    private val fragment: CoverageMapFragment
) : () -> Unit {
    /**
     * Runs in both states, so a location-disabled card left over from earlier is hidden once
     * location is back on.
     */
    override fun invoke() {
        if (state.isLocationEnabled) {
            fragment.hideLocationDisabledCard()
        } else {
            CoverageMapFragment.showLocationDisabledCard(fragment)
        }
    }
}
