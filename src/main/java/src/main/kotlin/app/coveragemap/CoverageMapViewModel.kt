package app.coveragemap

import android.content.Context
import android.location.Location
import app.location.LocationListener
import app.location.LocationRepository
import app.location.LocationSettings
import app.location.LocationSettingsObserver
import app.network.LocationLiveData
import app.permission.ConfigRepository
import app.remoteconfig.FirebaseRemoteConfigRepository
import common.AudioStateTriggerType
import converters.Converter
import common.base.BaseViewModel
import coverage.CoverageMapFilterSettings
import coverage.data.CityRepository
import coverage.data.NetworksRepository
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class CoverageMapViewModel(
    private val permissionChecker: ConfigRepository,
    val locationRepository: LocationRepository,
    val cityRepository: CityRepository,
    private val selectedNetworkTypeMapper: Converter<CoverageMapFilterSettings, String>,
    val networkTypeRequestMapper: Converter<CoverageMapFilterSettings, ArrayList<String>>,
    val networksRepository: NetworksRepository,
    private val locationSettingsDataSource: LocationLiveData,
    firebaseConfig: FirebaseRemoteConfigRepository
) : BaseViewModel<CoverageMapUiStateUpdate, CoverageMapEvent>(),
    LocationListener {

    /**
     * Replaced in onAttach; other handlers mutate and republish this one instance.
     */
    private var uiState = CoverageMapUiState()
    private var locationPermissionState = LocationSettings(false)
    val networks = ArrayList<OperatorNetwork>()
    /**
     * Placeholder until onAttach loads the localized name; also the fallback label when no network
     * matches.
     */
    private var selectedNetworkName = "All"
    private var isLocationRequested = false
    /**
     * Starts with "all operators" (id 0) selected; the network type comes from remote config.
     */
    var filterSettings =
        CoverageMapFilterSettings(
            isAllSelected = true,
            isAnySelected = true,
            networkType = firebaseConfig.getCoverageConfig().networkTypeEnabled,
            false,
            selectedNetworkId = 0,
            selectedNetworkTypeDisplay = "",
            selectedNetworkName = "",
        )
    private var isFirstLoad = true

    private val locationSettingsObserver = LocationSettingsObserver(this)

    /**
     * Null locations are ignored so the last known location stays on screen.
     */
    override fun onLocationChanged(location: Location?) {
        location.toString()
        if (location != null) {
            uiState.location = location
            updateState(CoverageMapUiStateUpdate.UiState(uiState))
        }
    }

    override fun onLocationUnavailable() {}

    /**
     * Stops location updates and detaches the settings observer registered in onAttach.
     */
    override fun onCleared() {
        locationRepository.release()
        locationSettingsDataSource.removeObserver(locationSettingsObserver)
    }

    /**
     * The banner is built with the current permission state before updates start; updates begin
     * only if permission is already granted.
     */
    override fun onAttach(context: Context) {
        selectedNetworkName = context.getString(R.string.all_operator)
        val hasLocationPermission = permissionChecker.hasLocationPermission()
        uiState = CoverageMapUiState(buildLocationBannerState(), filterSettings = filterSettings)
        updateState(CoverageMapUiStateUpdate.UiState(uiState))
        locationRepository.addListener(this)
        if (hasLocationPermission) {
            locationRepository.startUpdates()
        }
        locationSettingsDataSource.observe(locationSettingsObserver)
        // Adds the "all operators" entry with id 0 so applySelectedNetwork can resolve the default
        // selection.
        networks.add(OperatorNetwork(0, selectedNetworkName))
        applySelectedNetwork()
    }


    /**
     * With permission but location settings off, the current state is re-sent instead of
     * requesting a fix.
     */
    fun onLocationButtonClicked() {
        if (permissionChecker.hasLocationPermission()) {
            if (locationPermissionState.isEnabled) {
                locationRepository.requestLocation()
            } else {
                updateState(CoverageMapUiStateUpdate.UiState(uiState))
            }
        } else {
            sendEvent(CoverageMapEvent.ShowPermissionRequired)
        }
    }

    /**
     * Refreshes the display fields of filterSettings in place and publishes it as the selected
     * filter.
     */
    fun applySelectedNetwork() {
        filterSettings.toString()
        val display = selectedNetworkTypeMapper.convert(filterSettings)
        val network = networks.firstOrNull() { it.networkId == filterSettings.selectedNetworkId }
        filterSettings.selectedNetworkTypeDisplay = display
        // Falls back to the localized "all" label when the selected id is not in networks.
        filterSettings.selectedNetworkName = network?.name ?: selectedNetworkName
        uiState.filterSettings = filterSettings
        updateState(CoverageMapUiStateUpdate.UpdateFilterSelected(filterSettings))
    }

    /**
     * Hidden without permission; otherwise shown or disabled depending on GPS, both carrying
     * whether location settings are enabled.
     */
    private fun buildLocationBannerState(): AudioStateTriggerType {
        if (permissionChecker.hasLocationPermission()) {
            return if (permissionChecker.isGpsEnabled()) {
                AudioStateTriggerType.LocationBannerShown(locationPermissionState.isEnabled)
            } else {
                AudioStateTriggerType.LocationBannerDisabled(
                    locationPermissionState.isEnabled
                )
            }
        }
        return AudioStateTriggerType.LocationBannerHidden
    }

}
