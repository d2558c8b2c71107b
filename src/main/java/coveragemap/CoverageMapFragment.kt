/*
 * Runs the coverage map screen. It shows a Google Maps MapView with a coverage tile overlay, a
 * city search box, a network filter dialog, and cards and dialogs that guide the user through
 * location permissions. The view-model pushes lasting UI state into renderState and one-off events
 * into handleViewAction, and the fragment calls back into the view-model, for example with
 * loadCoverageData each time the camera stops. The MapView is built in onViewCreated, attached to
 * the root layout in onResume, detached in onPause and released in onDestroyView, so binding and
 * mapView are only usable between view creation and onDestroyView. Filter changes reach the map by
 * storing the settings on the shared tile provider and replacing the overlay.
 */
package coveragemap

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import app.ui2.AnalyticsTracker
import app.ui2.UiUtils
import app.ui3.BaseFragment
import app.ui3.ScreenStateListener
import app.permission.ui.HideViewsClickListener
import app.permissions.PermissionsRepository
import app.remoteconfig.FirebaseRemoteConfigRepository
import app.scheduling.DeferredAction
import coverage.City
import coverage.CityList
import coverage.CoverageMapFilterSettings
import coverage.NetworkQueryParams
import app.coveragemap.CoverageMapEvent
import app.coveragemap.CoverageMapUiStateUpdate
import app.coveragemap.CoverageMapViewModel
import app.coveragemap.LocationPermissionState
import callbacks.FragmentListener
import app.tiles.CoverageTileProvider
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import app.databinding.CoverageMapBinding
import app.databinding.NetworkFilterDialogBinding

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

import app.listeners.ClickListener
import app.listeners.IndexedClickListener

import java.util.Objects

/*
 * A fragment that shows the coverage map with the following UI features:
 *
 * 1- A location search view
 * 2- A button that moves the map to the user's current location (Location Permission required)
 * 3- A dialog to filter by network type (2G/3G, 4G, 5G) and operator
 *
 * Coverage is drawn on the map by a tile overlay; when the camera stops moving, the visible
 * region is passed to the view-model.
 *
 * Layout: fragment_coverage
 *
 * Requires permission of type "Coarse or Fine location"
 */
class CoverageMapFragment : BaseFragment<CoverageMapUiStateUpdate, CoverageMapEvent>(),
    GoogleMap.OnCameraIdleListener,
    EasyPermissions.PermissionCallbacks,
    ScreenStateListener {

    /**
     * The overlay currently drawn from tileProvider. refreshTileOverlay removes it before adding a
     * new one, so calls through that method never stack overlays on the map.
     */
    var tileOverlay: TileOverlay? = null

    /**
     * Obtained through the Koin viewModel delegate. Its state updates arrive in renderState and
     * its events in handleViewAction.
     */
    override val viewModel: CoverageMapViewModel by viewModel()

    /**
     * Resolved from Koin on first access. It is used to check whether foreground or background
     * location permission is already held before asking for it.
     */
    val permissionHelper: PermissionsRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    /**
     * Remote config source. Here it is read only to decide whether the 5G checkbox is visible in
     * the filter dialog.
     */
    val networkSettings: FirebaseRemoteConfigRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    /**
     * One provider instance serves every overlay this fragment adds. applyFilterSettings writes
     * its filterSettings and then re-adds the overlay, so freshly requested tiles use the new
     * filter.
     */
    val tileProvider: CoverageTileProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }
    /**
     * The fixed zoom that moveCameraTo uses on every camera move, independent of currentZoom.
     */
    var defaultZoom = 12.0f
    /**
     * The zoom read in onCameraIdle and sent along with each coverage query.
     */
    var currentZoom = 0f
    /**
     * Assigned once the MapView delivers the map asynchronously. Every other method that uses it
     * checks isInitialized first, except onCameraIdle.
     */
    lateinit var map: GoogleMap
    /**
     * Created in onViewCreated only while null, moved in and out of the root layout on resume and
     * pause, and destroyed and nulled in onDestroyView.
     */
    var mapView: MapView? = null

    /**
     * Handed to SearchAdapter through CityList when the search box is set up in onViewCreated.
     */
    val cityList = arrayListOf<City>()
    lateinit var searchViewAdapter: SearchAdapter
    /**
     * Rebuilt from a new dialog binding every time a ShowNetworkFilter event arrives.
     */
    lateinit var filtersDialog: AlertDialog
    /**
     * Stays null until the first ShowLoading event builds it. Later ShowLoading events show the
     * same instance again.
     */
    var backgroundLocationPermissionDialog: BottomSheetDialog? = null
    /**
     * Set in onCreateView and cleared in onDestroyView. Every binding!! access in this class
     * assumes it runs inside that window.
     */
    var binding: CoverageMapBinding? = null
    /**
     * Inflated again for each filter dialog, so it always refers to the most recently built
     * dialog.
     */
    var filterDialogBinding: NetworkFilterDialogBinding? = null
    /**
     * Set in onViewCreated. The same params object, full width with a 20dp bottom margin, is
     * passed with every operator radio button that is added.
     */
    lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams

    /**
     * Records whether background location was missing when HideLocationBanner requested it. If so,
     * a later grant with request code 20 opens app settings instead of refreshing the banner.
     */
    var backgroundPermissionRequested = false

    companion object {
        const val ZERO_VALUE = 0

        /**
         * Shows the location disabled card, or shakes it when it is already visible
         */
        @JvmStatic
        fun showLocationDisabledCard(fragment: CoverageMapFragment) {
            // Uses binding!!, so it must be called while the fragment's view exists.
            val locationDisabledCard = fragment.binding!!.locationDisabled.root
            // A card that is already visible shakes to draw attention rather than being shown a
            // second time.
            if (locationDisabledCard.isVisible) {
                locationDisabledCard.startAnimation(
                    AnimationUtils.loadAnimation(fragment.context, R.anim.anim_shake)
                )
            } else {
                locationDisabledCard.isVisible = true
            }
        }

        /**
         * Moves the [view] vertically by [translationY] with an overshoot animation
         */
        @JvmStatic
        fun animateTranslationY(view: View, translationY: Float, listener: AnimatorListenerAdapter?) {
            // With an overshoot, the view passes its target and then settles back. Because
            // translationYBy is relative, repeated calls add up instead of moving the view to a
            // fixed position.
            val interpolator = OvershootInterpolator()
            view.animate()
                .translationYBy(translationY)
                .setInterpolator(interpolator)
                .setListener(listener)
                .setDuration(230L)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coverage
    }

    /**
     * Passes the platform result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment. The spread copies the varargs array into a plain
     * Array<String>.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the MapView writes its state into outState here. After onDestroyView mapView is
        // null, and nothing is saved.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Objects.toString(perms)
        // Code 10 is the coarse/fine request built in handleViewAction. Code 20 is the
        // background-location request made for HideLocationBanner.
        when (requestCode) {
            10 -> {
                viewModel.run {
                    // This is the only place in this class that clears isFirstLoad, so onShown
                    // stops asking for location by itself once foreground permission is granted.
                    // The banner is then rebuilt from the current permissions and rendered.
                    isFirstLoad = false
                    uiState.locationBannerState = buildLocationBannerState()
                    sendState(CoverageMapUiStateUpdate.ShowState(uiState))
                }
            }

            20 -> {
                // True means background permission was missing when it was requested, so the grant
                // sends the user to app settings rather than re-rendering the banner.
                if (backgroundPermissionRequested) {
                    openAppSettings()
                } else {
                    viewModel.run {
                        uiState.locationBannerState = buildLocationBannerState()
                        sendState(CoverageMapUiStateUpdate.ShowState(uiState))
                    }
                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        Objects.toString(permissions)
        when (requestCode) {
            10 -> {
                viewModel.run {
                    // After a foreground denial the banner is rebuilt and rendered, and then the
                    // view-model's locate flow runs again.
                    uiState.locationBannerState = buildLocationBannerState()
                    sendState(CoverageMapUiStateUpdate.ShowState(uiState))

                    onLocationButtonClicked()
                }
            }

            20 -> viewModel.run {
                uiState.locationBannerState = buildLocationBannerState()
                sendState(CoverageMapUiStateUpdate.ShowState(uiState))
                // A background denial also ends with ShowSuccess, whose branch in handleViewAction
                // shows the background-location snackbar.
                sendAction(CoverageMapEvent.ShowSuccess)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to container. The root layout returned here is the view that
        // onResume adds the MapView into.
        binding = CoverageMapBinding.inflate(inflater, container, false)
        return binding!!.coverageMapRootLayout
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    /**
     * Clears the map
     */
    override fun onHidden() {
        // The map arrives asynchronously, so the guard covers hiding before it exists. clear also
        // drops the tile overlay, which onShown adds back.
        if (this::map.isInitialized) {
            map.clear()
        }
    }

    /**
     * Redraws the tile overlay and, on first load, requests the current location
     */
    override fun onShown() {
        if (this::map.isInitialized) {
            // Redraws coverage that onHidden cleared. tileOverlay still points at the cleared
            // overlay, and refreshTileOverlay removes it before adding a new one.
            refreshTileOverlay(map)
        }

        if (viewModel.isFirstLoad) {
            viewModel.onLocationButtonClicked()
        }
    }

    /**
     * Lifecycle methods
     */
    override fun onResume() {
        super.onResume()
        // Index 0 puts the MapView beneath every other child of the root layout. It is attached
        // only between onResume and onPause.
        binding!!.coverageMapRootLayout.addView(mapView, 0)
        viewModel.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        // Detached after mapView.onPause so the next onResume can add the same instance back
        // without it having two parents.
        binding!!.coverageMapRootLayout.removeView(mapView)
    }

    override fun onDestroyView() {
        // The MapView is destroyed before binding is dropped and before super runs. Nulling it
        // lets the next onViewCreated build a fresh one.
        mapView?.onDestroy()
        mapView = null
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Applies one state update from the view-model. Every branch except ShowIdle touches binding
     * or calls into it, so these must only arrive while the view exists.
     */
    override fun renderState(viewState: CoverageMapUiStateUpdate) {
        Objects.toString(viewState)
        when (viewState) {
            is CoverageMapUiStateUpdate.UpdateCitiesList -> {
                // The search button is enabled only once a city list has arrived.
                binding!!.locationSearchButton.isEnabled = true
                viewState.cityList.also { cities ->
                    searchViewAdapter.clear()
                    searchViewAdapter.addAll(cities)
                }
            }

            is CoverageMapUiStateUpdate.CitySelectedState -> {
                // Picking a city animates the camera there at defaultZoom, and showSearchView then
                // collapses the search box back into the search button.
                moveCameraTo(viewState.city.location)
                showSearchView()
            }

            CoverageMapUiStateUpdate.ShowIdle -> {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.coverage_map_unselected_network_type_error),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is CoverageMapUiStateUpdate.ShowState -> {
                viewState.state.run {
                    Objects.toString(this)
                    when (val bannerState = locationBannerState) {
                        // DefaultState means no location permission. A visible no-permission card
                        // shakes. Otherwise the card is shown and the location-disabled card is
                        // hidden. In both cases the location-disabled card and the
                        // background-permission views are then hidden.
                        LocationPermissionState.DefaultState.INSTANCE -> {
                            val noPermissionCard = binding!!.noPermission.root
                            if (noPermissionCard.isVisible) {
                                noPermissionCard.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        context,
                                        R.anim.anim_shake
                                    )
                                )
                            } else {
                                noPermissionCard.isVisible = true
                                binding!!.locationDisabled.root.isGone = true
                            }

                            hideLocationDisabledCard()
                            hidePermissionViews()
                        }

                        is LocationPermissionState.AllPermissionsGranted -> {
                            // The no-permission card slides up first. The follow-up action runs
                            // after it is gone, or at once if it was already hidden.
                            hideNoPermissionCard(PermissionsGrantedAction(bannerState, this@CoverageMapFragment))
                            hidePermissionViews()
                        }

                        is LocationPermissionState.BackgroundPermissionNotGranted -> {
                            // After the no-permission card is handled, both the background card
                            // and the permission map image are made visible.
                            hideNoPermissionCard(BackgroundPermissionMissingAction(bannerState, this@CoverageMapFragment))
                            with(binding!!) {
                                background.root.isVisible = true
                                locationPermissionView.isVisible = true
                            }
                        }
                    }

                    // The camera moves only when the state carries a location. Null filter
                    // settings leave the current filter, labels and overlay as they are.
                    location?.let { moveCameraTo(it) }
                    filterSettings?.let(::applyFilterSettings)
                }
            }

            is CoverageMapUiStateUpdate.UpdateFilterSelected -> {
                applyFilterSettings(viewState.filterSettings)
            }
        }
    }

    /**
     * Handles one-off events from the view-model. Each branch shows UI, asks for permissions, or
     * opens settings, as described per event below.
     */
    override fun handleViewAction(viewAction: CoverageMapEvent) {
        Objects.toString(viewAction)
        when (viewAction) {
            CoverageMapEvent.ShowPermissionRequired -> {
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ).run {
                    // The request is made only when permissionHelper reports that the coarse/fine
                    // pair is not already held. Otherwise the else branch refreshes the banner and
                    // locates the user right away.
                    if (!permissionHelper.hasPermissions(*this)) {
                        val fragmentPermissions = PermissionHelper.newInstance(this@CoverageMapFragment)
                        // The rationale uses the location-specific string, and the generic
                        // rationale is only a fallback for a null lookup.
                        val rationale = fragmentPermissions.context
                            .getString(R.string.missing_location_permissions_rationale_label)
                            ?: fragmentPermissions.context.getString(R.string.rationale_ask)
                        // Request code 10 is what routes the result to the first branch of
                        // onPermissionsGranted and onPermissionsDenied. copyOf passes a copy of
                        // the permission array as varargs.
                        val request = PermissionRequest.Builder(this@CoverageMapFragment, 10, *copyOf())
                            .setRationale(rationale)
                            .setPositiveButtonText(fragmentPermissions.context.getString(android.R.string.ok))
                            .setNegativeButtonText(fragmentPermissions.context.getString(android.R.string.cancel))
                            .setTheme(R.style.AlertDialogCustom)
                            .build()
                        EasyPermissions.requestPermissions(request)
                    } else {
                        viewModel.run {
                            uiState.locationBannerState = buildLocationBannerState()
                            sendState(CoverageMapUiStateUpdate.ShowState(uiState))
                            // Permission is already held, so the banner is re-rendered and the
                            // locate flow starts without a prompt.
                            onLocationButtonClicked()
                        }
                    }
                }
            }

            CoverageMapEvent.ShowLoading -> {
                // The bottom sheet is built once and kept, so its listeners and HTML message are
                // only set up the first time.
                if (backgroundLocationPermissionDialog == null) {
                    val view = requireActivity().layoutInflater
                        .inflate(R.layout.background_permission_request_dialog, null)
                    backgroundLocationPermissionDialog = BottomSheetDialog(requireContext()).apply {
                        setContentView(view)
                        with(view.findViewById<TextView>(R.id.messageBackgroundLocation)!!) {
                            movementMethod = ScrollingMovementMethod()
                            text = UiUtils.fromHtml(resources.getString(R.string.message_background_location_permission))
                        }

                        // Back presses and outside taps do not close the sheet. It ends through
                        // its buttons' listeners or through dismissBackgroundPermissionDialog.
                        setCancelable(false)

                        with(view) {
                            findViewById<View>(R.id.dismissButton)!!.setOnClickListener(BackgroundDismissListener(this@CoverageMapFragment))
                            findViewById<View>(R.id.iAmInButton)!!.setOnClickListener(BackgroundIAmInListener(this@CoverageMapFragment))
                        }
                    }
                }
                backgroundLocationPermissionDialog?.run {
                    // The sheet cannot be dragged down and opens fully expanded, so the whole
                    // message and both buttons are shown.
                    behavior.apply {
                        isDraggable = false
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    show()
                }
            }

            CoverageMapEvent.ShowEmpty -> {
                dismissBackgroundPermissionDialog()
            }

            CoverageMapEvent.ShowRetry -> {
                // Sends the user to this app's system settings page.
                openAppSettings()
            }

            CoverageMapEvent.ShowError -> {
                openAppSettings()
                dismissBackgroundPermissionDialog()
            }

            CoverageMapEvent.HideLocationBanner -> {
                // The flag is set before the request so that onPermissionsGranted with code 20 can
                // tell whether the permission was missing at request time. The result comes back
                // through onRequestPermissionsResult.
                backgroundPermissionRequested = !permissionHelper.hasPermissionsForFragment(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ),
                    20
                )
                // The sheet is dismissed right away, without waiting for the permission result.
                dismissBackgroundPermissionDialog()
            }

            is CoverageMapEvent.ShowNetworkFilter -> {
                val settings: CoverageMapFilterSettings = viewAction.filterSettings
                val networks: List<OperatorNetwork> = viewAction.operatorList
                Objects.toString(settings)
                Objects.toString(networks)

                // Each filter dialog gets a fresh binding, and removeAllViews makes sure the
                // operator group starts empty.
                filterDialogBinding = NetworkFilterDialogBinding.inflate(layoutInflater)

                with(filterDialogBinding!!) {
                    networkRadioGroup.removeAllViews()

                    for (network in networks) {
                        val radioButton =
                            LayoutInflater.from(requireContext())
                                .inflate(R.layout.styled_radio_button, null)
                                .let {
                                    // Each row is inflated from the styled layout and cast. The
                                    // tag keeps the OperatorNetwork on the button.
                                    it as AppCompatRadioButton
                                }.apply {
                                    text = network.name
                                    tag = network
                                }

                        networkRadioGroup.addView(radioButton, radioButtonLayoutParams)

                        // The operator whose networkId equals selectedNetworkId is pre-checked.
                        // This happens before the change listener is attached, so the initial
                        // check does not reach that listener.
                        if (settings.selectedNetworkId == network.networkId) {
                            networkRadioGroup.check(radioButton.id)
                        }
                    }

                    /**
                     * Network Group Radio Button
                     */
                    networkRadioGroup.setOnCheckedChangeListener(NetworkGroupCheckListener(settings, this@CoverageMapFragment))

                    /**
                     * 2G / 3G CheckBox
                     */
                    TwoG3GBox.run {
                        // The initial checked state is set before the listener is attached, so
                        // restoring it does not fire the listener. The same order is used for the
                        // 4G and 5G boxes.
                        isChecked = settings.is2g3gSelected
                        setOnCheckedChangeListener(TwoGCheckListener(settings, this@CoverageMapFragment))
                    }

                    /**
                     * 4G Check Box
                     */
                    fourGBox.run {
                        isChecked = settings.is4gSelected
                        setOnCheckedChangeListener(ThreeGCheckListener(settings, this@CoverageMapFragment))
                    }

                    /**
                     * 5G Check Box
                     */
                    fiveGBox.run {
                        networkSettings.getCoverageConfig().toString()
                        // 5G is shown only when remote config enables it. isChecked is still
                        // restored from settings when the box is hidden.
                        visibility = if (networkSettings.getCoverageConfig().is5GEnabled) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        isChecked = settings.is5gSelected
                        setOnCheckedChangeListener(ShowRankCheckListener(settings, this@CoverageMapFragment))
                    }

                    infoIcon.setOnClickListener(FilterDialogDismissListener())
                    // Index 1 is what ties the close icon's click to this fragment through
                    // IndexedClickListener.
                    closeIcon.setOnClickListener(IndexedClickListener(this@CoverageMapFragment, 1))
                }

                val dialogRawView = filterDialogBinding!!.root

                // getLocationOnScreen fills the array as x and y. Only y, the card's top edge on
                // screen, is used.
                val location = IntArray(2)
                binding!!.filterCard.root.getLocationOnScreen(location)
                val filterCardViewHeight = binding!!.filterCard.root.height

                filtersDialog = AlertDialog.Builder(requireContext())
                    .setView(dialogRawView)
                    .create()

                /**
                 * Places the dialog at the filter card's position on screen and shows it
                 */
                filtersDialog.run {
                    // The title feature is requested before show, so the dialog window has no
                    // title bar above the filter layout.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    with(window) {
                        this?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        this?.attributes?.gravity = Gravity.TOP
                        // With TOP gravity, y is the card's screen top minus the card's height.
                        // For example, a card top at 300 px and a height of 120 px give y = 180,
                        // so the dialog starts one card height above the card.
                        this?.attributes?.y = (location[1] - filterCardViewHeight)
                    }

                    show()
                }
            }

            CoverageMapEvent.ShowSuccess -> {
                Snackbar.make(
                    requireView(),
                    R.string.background_location_thanks_message,
                    Snackbar.LENGTH_LONG
                ).run {
                    ((view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
                        .setTextColor(resources.getColor(R.color.backgroundLocationPermissionColorPrimary))
                    // The message text colour is set on the first child of the Snackbar view, cast
                    // to SnackbarContentLayout, and the background is tinted through
                    // backgroundTintList.
                    view.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.backgroundLocationPermissionColor))
                    show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Set the fragment in the FragmentListener
         */
        (context as FragmentListener?)?.onFragmentReady(this)

        // The 20dp margin is converted to pixels once and reused for every operator row in the
        // filter dialog.
        radioButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = UiUtils.dpToPx(requireContext(), 20) }

        // A MapView is created whenever none exists for this view. It is kept and re-attached in
        // onResume instead of being rebuilt, until onDestroyView releases it.
        if (mapView == null) {
            val context: Context = requireContext()
            mapView = MapView(context).apply {
                onCreate(savedInstanceState)
                // The map is not ready yet. MapReadyCallback receives it later, which is why other
                // methods check map.isInitialized.
                getMapAsync(MapReadyCallback(this@CoverageMapFragment))
            }
        }

        with(binding!!) {
            // post runs DeferredAction with index 2 from the filter card's message queue, after
            // the current UI work has finished, rather than immediately.
            filterCard.root.post(DeferredAction(this@CoverageMapFragment, 2))

            // Search View
            val context: Context = requireContext()
            searchViewAdapter = SearchAdapter(
                context,
                CityList(cityList)
            )

            search.apply {
                adapter = searchViewAdapter
                editorActionListener = { textView, _, _ ->
                    UiUtils.hideKeyboard(textView)
                }
                closeClick = {
                    showSearchView()
                }
                // A city tap is sent through the view-model as CitySelectedState, and renderState
                // answers by moving the camera and collapsing the search box.
                itemClick = { city: City ->
                    viewModel.sendState(CoverageMapUiStateUpdate.CitySelectedState(city))
                }
            }

            // Index 1 is what identifies the locate-me button to ClickListener.
            locateMeButton.setOnClickListener(ClickListener(this@CoverageMapFragment, 1))

            locationSearchButton.setOnClickListener(LocationSearchClickListener(this@CoverageMapFragment))

            filterCard.filterCardContainer.setOnClickListener(FilterButtonListener(this@CoverageMapFragment))

            background.run {
                learnHowButton.setOnClickListener(LearnHowClickListener(this@CoverageMapFragment))

                minimiseButton.setOnClickListener(HideViewsClickListener(this@CoverageMapFragment))
            }

            noPermission.run {
                message.text = resources.getString(R.string.message_no_permission_coverage_map)
            }

            locationDisabled.apply {
                message.text = resources.getString(R.string.message_location_disabled_coverage_map)
            }

            // The no-permission card's button is handled by OpenSettingsListener.
            noPermission.button.setOnClickListener(OpenSettingsListener(this@CoverageMapFragment))

            // The background-permission card starts hidden. The ShowState branch for
            // BackgroundPermissionNotGranted reveals it.
            background.root.isVisible = false

            locationPermissionView.let { view ->
                view.isVisible = false
                // It is clickable with no listener, so while visible it consumes touches instead
                // of letting them reach the map beneath it.
                view.isClickable = true
                view.setOnClickListener(null)
            }
        }
    }

    /**
     * Positions/zooms the map at a given location
     *
     * @param location the Location to display on the map
     */
    fun moveCameraTo(location: Location) {
        // The camera always uses defaultZoom, whatever zoom the user had. A move made before the
        // map is ready is dropped rather than queued.
        val latLng = LatLng(location.latitude, location.longitude)
        try {
            if (this::map.isInitialized) {
                val newCameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom)
                map.animateCamera(newCameraPosition)
            }
        } catch (npe: NullPointerException) {
            // The camera update is skipped
        }
    }

    /**
     * Hides the background location card and the permission map image if the card is shown. Nothing otherwise
     */
    fun hidePermissionViews() {
        with(binding!!) {
            // When the background card is already gone there is nothing to animate, so the method
            // returns early.
            if (background.root.isGone) {
                return
            }

            val backgroundTranslate = locationPermissionView.height.toFloat()
            // Both views slide down by locationPermissionView's height using relative translation,
            // and both are then hidden.
            animateTranslationY(locationPermissionView, backgroundTranslate, null)

            animateTranslationY(background.root, locationPermissionView.height.toFloat(), null)

            locationPermissionView.isGone = true
            background.root.isVisible = false
        }
    }

    /**
     * Hides the Location Disabled card if it is visible. Nothing otherwise
     */
    fun hideLocationDisabledCard() {
        // isGone = true hides a card that is already hidden a second time without any effect.
        binding!!.locationDisabled.root.isGone = true
    }

    /**
     * Hides the no-permission card with an animation and runs [function] afterwards.
     * Runs [function] right away when the card is already hidden; does nothing while the card is animating
     */
    fun hideNoPermissionCard(function: () -> Unit) {
        with(binding!!.noPermission.root) {
            if (isGone) {
                function()
            } else {
                // IS_ANIMATING_TAG stops a second hide from starting while one is running. It is
                // cleared in onAnimationEnd, and the card keeps its negative translationY after it
                // is hidden.
                val isAnimating = getTag(R.id.IS_ANIMATING_TAG) as? Boolean ?: false
                if (isAnimating) return
                setTag(R.id.IS_ANIMATING_TAG, true)
                // The card slides up by its own height before it is marked gone.
                animateTranslationY(this, -height.toFloat(), object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        setTag(R.id.IS_ANIMATING_TAG, false)
                        isGone = true
                        function()
                    }
                })
            }
        }
    }

    /**
     * Hides the search view and shows the search button and the filter card
     */
    fun showSearchView() {
        // The keyboard is hidden first, in case the user was typing in the search box.
        UiUtils.hideKeyboard(view)

        with(binding!!) {
            locationSearchButton.isVisible = true

            // The search button is brought back to full scale and full opacity over 400 ms.
            locationSearchButton.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding!!.locationSearchButton.isVisible = true
                    }
                })

            // The search box is disabled before it flips away by rotating -90 degrees around its X
            // axis, and it is made gone when that animation ends.
            search.isEnabled = false

            locationSearchButton.isVisible = true

            search.animate()
                .rotationX(-90.0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding!!.search.isGone = true
                    }
                })

            // The filter card waits 100 ms and then restores its vertical scale and opacity, and
            // it is made visible and enabled at the end.
            with(filterCard.root) {
                animate()
                    .scaleY(1.0f)
                    .alpha(1.0f)
                    .setDuration(100)
                    .setStartDelay(100)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            binding!!.filterCard.root.isVisible = true
                            binding!!.filterCard.root.isEnabled = true
                        }
                    })
            }
        }
    }

    /**
     * Opens the device Settings for this application
     */
    fun openAppSettings() {
        // Does nothing when the fragment has no activity. The package URI from the context's
        // package name opens this app's details page, and NEW_TASK starts it as its own task.
        activity?.run {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${context?.packageName}"),
            ).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.run {
                this@CoverageMapFragment.startActivity(this, null)
            }
        }
    }

    /**
     * Called when the camera stops moving; updates the search center and requests coverage for the visible region
     */
    override fun onCameraIdle() {
        // Called each time the camera settles. Every call starts one coverage load for the visible
        // region.
        currentZoom = map.cameraPosition.zoom

        // Update the map center when the camera is moved in any direction on the screen
        searchViewAdapter.coordinates = map.cameraPosition.target

        // The query box comes from the farLeft and nearRight corners of the visible region. It is
        // passed in the order north, east, south, west, then zoom and two empty lists.
        val north = map.projection.visibleRegion.farLeft.latitude
        val south = map.projection.visibleRegion.nearRight.latitude

        // Example: with farLeft at (51.6, -0.2) and nearRight at (51.4, 0.0), the query gets north
        // 51.6, east 0.0, south 51.4 and west -0.2.
        val east = map.projection.visibleRegion.nearRight.longitude
        val west = map.projection.visibleRegion.farLeft.longitude

        // Make a request with required parameters
        val query = NetworkQueryParams(
            north,
            east,
            south,
            west,
            currentZoom,
            emptyList(),
            emptyList()
        )

        // Hands the box and zoom to the view-model, which performs the coverage load.
        viewModel.loadCoverageData(query)
    }

    /**
     * Hides the background location permission dialog if it is showing
     */
    fun dismissBackgroundPermissionDialog() {
        backgroundLocationPermissionDialog?.run {
            // Dismisses only when the sheet is showing. A dialog that was never built, or is
            // already closed, is left alone.
            if (isShowing) dismiss()
        }
    }

    fun refreshTileOverlay(map: GoogleMap) {
        // The old overlay is removed first, so only one coverage layer stays on the map.
        tileOverlay?.remove()

        tileOverlay = map.addTileOverlay(
            TileOverlayOptions().let {
                // fadeIn(false) makes new tiles appear at once, with no fade, when the overlay is
                // replaced.
                it.fadeIn(false)
                it.tileProvider(tileProvider)
            }
        )
    }

    fun applyFilterSettings(settings: CoverageMapFilterSettings) {
        Objects.toString(settings)
        // Analytics fire only when no single operator is chosen (networkId 0) and exactly one
        // network type is selected. For example, 4G alone with 5G and 2G/3G both off sends the
        // 4G-only event.
        if (settings.selectedNetworkId == 0) {
            if (settings.is5gSelected && !settings.is4gSelected && !settings.is2g3gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (settings.is4gSelected && !settings.is5gSelected && !settings.is2g3gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (settings.is2g3gSelected && !settings.is5gSelected && !settings.is4gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }

        with(binding!!) {
            // The filter card labels show the chosen operator name and the network-type text that
            // the settings provide.
            filterCard.operatorTextView.text = settings.selectedNetworkName
            filterCard.networkTypeTextView.text = settings.selectedNetworkTypeDisplay
        }

        with(tileProvider) {
            // Stored on the shared provider, so tiles requested from now on use the new filter.
            filterSettings = settings
        }

        // Hide the existing map overlay and redraw with the tileProvider containing the updated filter settings
        if (this::map.isInitialized) {
            // Re-adding the overlay makes the map fetch its tiles again, so the visible tiles
            // reflect the new settings. Before the map exists, the settings are only stored.
            refreshTileOverlay(map)
        }
    }
}
