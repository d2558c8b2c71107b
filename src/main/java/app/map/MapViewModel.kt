/*
 * Drives the map screen. init reads the permission and the stored filter, sends a first UiState,
 * starts location updates, loads header stats and then starts watching location settings. Location
 * fixes and settings changes mutate the single uiState object and resend it, and a settings change
 * to enabled calls refreshIfNeeded. refresh loads markers for the stored filter through the
 * ServiceHelper. onCleared releases the location repository and detaches the settings observer
 * that init attached.
 */
package app.map

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.Observer
import app.location.LocationListener
import app.location.LocationRepository
import app.location.LocationSettings
import app.permissions.PermissionsRepository
import kotlinx.coroutines.launch
import app.network.LocationLiveData
import app.ui2.TimeRange
import app.ui3.BaseViewModel
import speedtest.ui.ServiceHelper
import ui.MonsterPrefs
import ui.MonsterPrefs.PerformanceFilter

class MapViewModel(
        private val permissionChecker: PermissionsRepository,
        private val locationRepository: LocationRepository,
        private val locationSettingsDataSource: LocationLiveData,
        private val preferencesManager: MonsterPrefs,
        val speedtestResultPuller: ServiceHelper,
) :
        BaseViewModel<MapUiUpdate, MapAction>(), LocationListener {

    /**
     * Read only by refreshIfNeeded, where it allows a Refresh action without permission even when
     * force is false.
     */
    var firstLoad = true
    /**
     * Built during construction with the stored filter; init replaces it with a fresh instance.
     */
    var uiState =
            MapAndStatsUiState(selectedFilter = loadSelectedFilter())
    /**
     * Counts as disabled until the settings observer first delivers a value, and init copies
     * whatever it holds at that moment.
     */
    var locationSettingsState = LocationSettings(false)

    // Reacts to changes of the device location settings
    private val settingsCallback = Observer<LocationSettings> { state ->
        locationSettingsState = state
        // The same uiState instance is changed and resent, so every earlier UiState update refers
        // to this now-changed object.
        uiState.locationEnabled = state.isEnabled
        sendState(MapUiUpdate.UiState(uiState))
        if (state.isEnabled) {
            refreshIfNeeded()
        }
    }

    /**
     * observeForever is not bound to a lifecycle, so the observer must be removed here or it would
     * keep calling into this view model.
     */
    override fun onCleared() {
        locationRepository.release()
        locationSettingsDataSource.removeObserver(settingsCallback)
    }

    override fun reset() {
        //do nothing.
    }

    override fun init(context: Context) {
        val granted = permissionChecker.hasLocationPermission()
        uiState = MapAndStatsUiState(
                locationPermissionsGranted = granted,
                locationEnabled = locationSettingsState.isEnabled,
                selectedFilter = loadSelectedFilter())

                sendState(MapUiUpdate.UiState(uiState ))

        locationRepository.setListener(this)
        if (granted) {
            locationRepository.startLocationUpdates()
        }

        // Stats load in viewModelScope, so the header update can arrive after the UiState and is
        // cancelled if the view model is cleared first.
        viewModelScope.launch {
            val stats = speedtestResultPuller.pullStats()
            sendState(MapUiUpdate.UpdateHeaderStats(stats))
        }
        // Attached after the first UiState was sent with the earlier settings value; the callback
        // later corrects locationEnabled.
        locationSettingsDataSource.observeForever(settingsCallback)
    }

    override fun onLocationChanged(location: Location?) {
        location.toString()
       // A null location is ignored and the previous one stays in uiState.
       if (location != null) {
            uiState.location = location
            sendState(MapUiUpdate.UiState(uiState ))
        }
    }

    override fun onLocationUnavailable() {}

    /**
     * Reads the stored int through the static MonsterPrefs.getPrefs(), falling back to ALL's value
     * when nothing is stored.
     */
    fun loadSelectedFilter(): PerformanceFilter {
        return PerformanceFilter.getSelectedFilterFromValue(
                MonsterPrefs.getPrefs().getInt("pref_map_filter",
                        PerformanceFilter.ALL.value))
    }

    /**
     * Only rewrites fields of uiState; nothing is sent, so the screen sees the new values with the
     * next UiState update.
     */
    fun refreshState() {
        uiState.locationPermissionsGranted = permissionChecker.hasLocationPermission()
        uiState.locationEnabled = locationSettingsState.isEnabled
        uiState.selectedFilter = loadSelectedFilter()
    }

    /**
     * With permission and location enabled, it asks for the last location, which arrives through
     * onLocationChanged. With permission but location off, it does nothing. Without permission, it
     * sends Refresh only when firstLoad or force is true.
     */
    fun refreshIfNeeded(force: Boolean = false) {
        if (permissionChecker.hasLocationPermission()) {
            if (locationSettingsState.isEnabled) {
                locationRepository.fetchLastLocation()
            }
        } else {
            if (firstLoad || force) {
                sendAction(MapAction.Refresh)
            }
        }
    }

    fun refresh() {
        val selectedFilter = loadSelectedFilter()
        // Filter values other than ALL, BEST and WORST launch nothing and send no markers.
        when (selectedFilter) {
            PerformanceFilter.ALL -> {
                viewModelScope.launch {
                    // Cutoff timestamp: the current time minus the ALL_TIME length. For example, a
                    // current time of 1,000,000 with a length of 400,000 asks for results since
                    // 600,000.
                    val fetchId = System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis
                    val aggregatedResults = speedtestResultPuller.getResultsSince(fetchId)
                    sendState(MapUiUpdate.UpdateMarkers(aggregatedResults))
                }
            }
            PerformanceFilter.BEST -> {
                viewModelScope.launch {
                    // The single result is wrapped in a one-item list so that it uses the same
                    // marker update as ALL.
                    val speedTestResult = speedtestResultPuller.getBestResult()
                    sendState(MapUiUpdate.UpdateMarkers(listOf(speedTestResult)))
                }
            }
            PerformanceFilter.WORST -> {
                viewModelScope.launch {
                    val speedTestResult = speedtestResultPuller.getWorstResult()
                    sendState(MapUiUpdate.UpdateMarkers(listOf(speedTestResult)))
                }
            }
            else -> {}
        }
    }
}
