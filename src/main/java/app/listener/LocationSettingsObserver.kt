/*
 * Lets one object play two callback roles. As a LiveData observer it stores new LocationSettings
 * in a map view model and emits the refreshed state. As an ExoPlayer listener-set event it reports
 * DRM key removal.
 */
package app.listener

import androidx.lifecycle.Observer
import app.coveragemap.CoverageMapViewModel
import app.coveragemap.CoverageMapUiStateUpdate
import com.google.android.exoplayer2.util.ListenerSet
import app.map.MapUiUpdate
import app.map.MapViewModel
import app.location.LocationSettings
import com.google.android.exoplayer2.analytics.AnalyticsListener

class LocationSettingsObserver(
    val target: Any?,
    val kind: Int,
) : ListenerSet.Event<Any>, Observer<Any?> {

    // kind 2 feeds the coverage map view model, any other kind the map view model
    override fun onChanged(o: Any?) {
        when (kind) {
            2 -> {
                // These casts throw ClassCastException if target or the value has any other type.
                val viewModel = target as CoverageMapViewModel
                val locationSettings = o as LocationSettings

                locationSettings.toString()

                val enabled = locationSettings.isEnabled

                viewModel.locationPermissionState = locationSettings
                // The banner is rebuilt before sending, so the ShowState that goes out carries it.
                viewModel.uiState.locationBannerState = viewModel.buildLocationBannerState()
                viewModel.sendState(CoverageMapUiStateUpdate.ShowState(viewModel.uiState))
            }
            else -> {
                val viewModel = target as MapViewModel
                val locationSettings = o as LocationSettings

                locationSettings.toString()
                val enabled = locationSettings.isEnabled

                viewModel.locationSettingsState = locationSettings
                viewModel.refreshState()
                viewModel.sendState(MapUiUpdate.UiState(viewModel.uiState))
            }
        }
    }

    override fun invoke(o: Any) {
        // Here target serves as the event time, and each listener in the set gets onDrmKeysRemoved
        // with it.
        val activity = target as AnalyticsListener.EventTime
        (o as AnalyticsListener).onDrmKeysRemoved(activity)
    }
}
