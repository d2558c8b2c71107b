package app.map

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import config.ConfigRepository
import kotlinx.coroutines.launch
import app.location.LocationListener
import app.location.LocationRepository
import app.network.LocationLiveData
import app.ui2.TimeRange
import app.location.LocationSettings
import speedtest.ui.ServiceHelper
import ui.PreferencesManager
import ui.PreferencesManager.PerformanceFilter
import viewmodel.BaseViewModel

class MapViewModel(
        private val permissionChecker: ConfigRepository,
        private val locationRepository: LocationRepository,
        private val locationSettingsDataSource: LocationLiveData,
        private val preferencesManager: PreferencesManager,
       private val speedtestResultPuller: ServiceHelper,
) :
        BaseViewModel<MapUiUpdate, MapAction>(), LocationListener {

    private var firstLoad = true
    /**
     * The filter is read from preferences when the view model is constructed, before initialize
     * runs.
     */
    private var uiState =
            MapAndStatsUiState(selectedFilter = loadSelectedFilter())
    private var locationSettingsState = LocationSettings(false)

    // Reacts to changes of the device location settings
    private val settingsCallback: (LocationSettings) -> Unit = { state ->
        locationSettingsState = state
        uiState.locationEnabled = state.enabled
        emitUpdate(MapUiUpdate.UiState(uiState))
        if (state.enabled) {
            // Location refreshes when the settings become enabled, never when they become
            // disabled.
            refreshIfNeeded()
        }
    }

    override fun onCleared() {
        // The location listener and the settings callback are released together when the view
        // model is cleared.
        locationRepository.release()
        locationSettingsDataSource.unregister(settingsCallback)
    }

    override fun onStop() {
        //do nothing.
    }

    override fun initialize(context: Context) {
        val granted = permissionChecker.hasLocationPermission()
        uiState = MapAndStatsUiState(
                locationPermissionsGranted = granted,
                locationEnabled = locationSettingsState.enabled,
                selectedFilter = loadSelectedFilter())

                emitUpdate(MapUiUpdate.UiState(uiState ))

        // The listener is added whether or not permission is granted, but updates start only with
        // permission.
        locationRepository.addListener(this)
        if (granted) {
            locationRepository.start()
        }

        viewModelScope.launch {
            val stats = speedtestResultPuller.pullStats()
            emitUpdate(MapUiUpdate.UpdateHeaderStats(stats))
        }
        // The callback is registered last, so the first settings update comes after the initial
        // state has been emitted.
        locationSettingsDataSource.register(settingsCallback)
    }

    override fun onLocationChanged(location: Location?) {
        location.toString()
       if (location != null) {
            uiState.location = location
            emitUpdate(MapUiUpdate.UiState(uiState ))
        }
    }

    fun loadSelectedFilter(): PerformanceFilter {
        return PerformanceFilter.getSelectedFilterFromValue(
                PreferencesManager.getPrefs().getInt("pref_map_filter",
                        PerformanceFilter.ALL.value))
    }

    /**
     * Changes the state without emitting it; the caller must emit if the view should update.
     */
    fun refreshState() {
        uiState.locationPermissionsGranted = permissionChecker.hasLocationPermission()
        uiState.locationEnabled = locationSettingsState.enabled
        uiState.selectedFilter = loadSelectedFilter()
    }

    /**
     * With permission, this refreshes location only while settings are enabled. Without
     * permission, it sends Refresh only on first load or when forced.
     */
    fun refreshIfNeeded(force: Boolean = false) {
        if (permissionChecker.hasLocationPermission()) {
            if (locationSettingsState.enabled) {
                locationRepository.refresh()
            }
        } else {
            if (firstLoad || force) {
                handleEvent(MapAction.Refresh)
            }
        }
    }

    fun loadResultsForFilter() {
        val selectedFilter = loadSelectedFilter()
        when (selectedFilter) {
            PerformanceFilter.ALL -> {
                viewModelScope.launch {
                    // All-time results are fetched from a start time of now minus the length of
                    // the ALL_TIME range.
                    val fetchId = System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis
                    val aggregatedResults = speedtestResultPuller.getResultsSince(fetchId)
                    emitUpdate(MapUiUpdate.UpdateMarkers(aggregatedResults))
                }
            }
            PerformanceFilter.BEST -> {
                viewModelScope.launch {
                    val speedTestResult = speedtestResultPuller.getBestResult()
                    // The best and worst filters each show at most one marker.
                    emitUpdate(MapUiUpdate.UpdateMarkers(listOf(speedTestResult)))
                }
            }
            PerformanceFilter.WORST -> {
                viewModelScope.launch {
                    val speedTestResult = speedtestResultPuller.getWorstResult()
                    emitUpdate(MapUiUpdate.UpdateMarkers(listOf(speedTestResult)))
                }
            }
            else -> {}
        }
    }
}
