package coveragemap

import app.coveragemap.LocationPermissionState

/**
 * Runs once the no-permission card is gone with every permission granted: shows the
 * location-disabled card while location is switched off.
 */
class PermissionsGrantedAction(
    private val state: LocationPermissionState.AllPermissionsGranted,
    private val fragment: CoverageMapFragment
) : () -> Unit {
    override fun invoke() {
        // Runs in both states, so a location-disabled card left over from earlier is hidden once
        // location is back on.
        if (state.isLocationEnabled) {
            fragment.hideLocationDisabledCard()
        } else {
            CoverageMapFragment.showLocationDisabledCard(fragment)
        }
    }
}
