/*
 * Drives the coverage map screen. It tracks location permission, the device location, the operator
 * filter and the list of operators seen in the current map region, and pushes each change as a
 * state update or one-time event. Init must run first: it builds the single shared ui state,
 * starts location updates only when permission is held, and seeds the operator list with the id 0
 * "all operators" entry. Two helper classes, one loading cities and one loading operators, reach
 * back into this view model's repositories and fields. Location callbacks and the settings
 * observer feed results back into the same ui state instance.
 */
package app.coveragemap

import android.content.Context
import android.location.Location
import app.location.LocationListener
import app.location.LocationRepository
import app.location.LocationSettings
import app.listener.LocationSettingsObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.network.LocationLiveData
import app.permissions.PermissionsRepository
import app.remoteconfig.FirebaseRemoteConfigRepository
import app.ui3.BaseViewModel
import converters.Converter
import coverage.NetworkQueryParams
import kotlinx.coroutines.launch
import coverage.CoverageMapFilterSettings
import coverage.data.CityRepository
import coverage.data.NetworksRepository
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class CoverageMapViewModel(
    private val permissionChecker: PermissionsRepository,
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
     * Replaced in init; other handlers mutate and republish this one instance.
     */
    var uiState = CoverageMapUiState()
    /**
     * Starts as not enabled. onLocationButtonClicked reads isEnabled to decide whether to fetch a
     * location, and buildLocationBannerState reads it to fill the banner.
     */
    var locationPermissionState = LocationSettings(false)
    /**
     * Empty until init adds the id 0 entry. After each region query, the fetched operators replace
     * the whole contents. onFilterClicked hands out this same list object, not a copy.
     */
    val networks = ArrayList<OperatorNetwork>()
    /**
     * Placeholder until init loads the localized name; also the fallback label when no network
     * matches.
     */
    private var selectedNetworkName = "All"
    private var isLocationRequested = false
    /**
     * A single instance that uiState.filterSettings and ShowNetworkFilter also point to, so edits
     * here are seen through both. A selectedNetworkId of 0 means all operators, and the 5G default
     * comes from remote config.
     */
    var filterSettings =
        CoverageMapFilterSettings(
            is2g3gSelected = true,
            is4gSelected = true,
            is5gSelected = firebaseConfig.getCoverageConfig().is5GEnabled,
            false,
            selectedNetworkId = 0,
            selectedNetworkTypeDisplay = "",
            selectedNetworkName = "",
        )
    var isFirstLoad = true

    private val locationSettingsObserver = LocationSettingsObserver(this, 2)

    /**
     * A null location is ignored. Otherwise the shared state is mutated and republished whole.
     */
    override fun onLocationChanged(location: Location?) {
        location.toString()
        if (location != null) {
            uiState.location = location
            sendState(CoverageMapUiStateUpdate.ShowState(uiState))
        }
    }

    override fun onLocationUnavailable() {}

    /**
     * Stops location updates and detaches the settings observer registered in init.
     */
    override fun onCleared() {
        locationRepository.release()
        locationSettingsDataSource.removeObserver(locationSettingsObserver)
    }

    /**
     * Order matters here. The localized name is read before the id 0 entry is built, so that entry
     * gets the translated label, and applySelectedNetwork runs after the entry is added, so id 0
     * resolves to it.
     */
    override fun init(context: Context) {
        selectedNetworkName = context.getString(R.string.all_operator)
        val hasLocationPermission = permissionChecker.hasLocationPermission()
        uiState = CoverageMapUiState(buildLocationBannerState(), filterSettings = filterSettings)
        sendState(CoverageMapUiStateUpdate.ShowState(uiState))
        locationRepository.setListener(this)
        if (hasLocationPermission) {
            locationRepository.startLocationUpdates()
        }
        // The observer stays registered beyond any lifecycle, so it is only detached by the
        // removeObserver call in onCleared.
        locationSettingsDataSource.observeForever(locationSettingsObserver)
        networks.add(OperatorNetwork(0, selectedNetworkName))
        applySelectedNetwork()
        // The city list for the search comes in the background; search is enabled once it arrives.
        viewModelScope.launch { LoadNetworksLambda(this@CoverageMapViewModel)() }
    }


    /**
     * With permission and location enabled, this fetches the last location. With permission but
     * location off, it republishes the state so the banner shows again. Without permission, it
     * asks for permission.
     */
    fun onLocationButtonClicked() {
        if (permissionChecker.hasLocationPermission()) {
            if (locationPermissionState.isEnabled) {
                locationRepository.fetchLastLocation()
            } else {
                sendState(CoverageMapUiStateUpdate.ShowState(uiState))
            }
        } else {
            sendAction(CoverageMapEvent.ShowPermissionRequired)
        }
    }

    /**
     * Resolves the display text and operator name for the current filter. For example, with
     * selectedNetworkId 7 and no operator with id 7 in the list, the name falls back to the
     * localized "all" label. The results are written into the shared settings object before it is
     * sent.
     */
    fun applySelectedNetwork() {
        filterSettings.toString()
        val display = selectedNetworkTypeMapper.convert(filterSettings)
        val network = networks.firstOrNull() { it.networkId == filterSettings.selectedNetworkId }
        filterSettings.selectedNetworkTypeDisplay = display
        filterSettings.selectedNetworkName = network?.name ?: selectedNetworkName
        uiState.filterSettings = filterSettings
        sendState(CoverageMapUiStateUpdate.UpdateFilterSelected(filterSettings))
    }

    /**
     * Without foreground permission, this returns the default banner. With both foreground and
     * background permission, it returns AllPermissionsGranted, and with foreground only it returns
     * BackgroundPermissionNotGranted. Both of the latter carry the current isEnabled flag.
     */
    fun buildLocationBannerState(): LocationPermissionState {
        if (permissionChecker.hasLocationPermission()) {
            return if (permissionChecker.hasBackgroundLocationPermission()) {
                LocationPermissionState.AllPermissionsGranted(locationPermissionState.isEnabled)
            } else {
                LocationPermissionState.BackgroundPermissionNotGranted(
                    locationPermissionState.isEnabled
                )
            }
        }
        return LocationPermissionState.DefaultState.INSTANCE
    }

    /**
     * Back on screen: the banner follows permissions changed meanwhile (e.g. in the settings).
     */
    fun onResume() {
        uiState.locationBannerState = buildLocationBannerState()
        sendState(CoverageMapUiStateUpdate.ShowState(uiState))
    }

    /**
     * The camera stopped over a new region: loads the operators seen there.
     */
    fun loadCoverageData(query: NetworkQueryParams) {
        viewModelScope.launch { FilterNetworksLambda(this@CoverageMapViewModel, query)() }
    }

    /**
     * The filter card was tapped: shows the filter with the operators known so far.
     */
    fun onFilterClicked() {
        sendAction(CoverageMapEvent.ShowNetworkFilter(filterSettings, networks))
    }

    override fun reset() {}

}
