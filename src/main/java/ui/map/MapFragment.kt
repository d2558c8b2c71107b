/*
 * Shows speed test results on a Google map, with warning cards for missing location permission or
 * GPS, result filters and a header of test statistics. The MapView is built in code, attached to
 * the container on resume and detached on pause, and each lifecycle callback is forwarded to it.
 * MapViewModel sends MapUiUpdate values into renderState, which sets warning cards, the camera and
 * the filter highlight, redraws markers through MapMarkerManager, or fills the header.
 * MapAction.Refresh starts an EasyPermissions location request, and its grant or deny callbacks
 * refresh the view model and send a new UiState.
 */
package ui.map

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelStoreOwner
import app.map.MapAction
import app.map.MapUiUpdate
import app.map.MapViewModel
import app.permissions.PermissionsRepository
import app.ui2.AnalyticsTracker
import app.ui3.BaseFragment
import app.ui3.ScreenStateListener
import callbacks.FragmentListener
import com.google.android.gms.maps.MapView
import databinding.FragmentMapBinding
import java.util.Locale
import kotlin.math.roundToLong
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import model.FilterButton
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import performance.rating.AppConfig
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import results.SpeedTestResult
import ui.MapMarkerManager
import ui.MonsterPrefs

/**
 * A map fragment showing speed test results as markers, with result filters and top statistics.
 */
class MapFragment : BaseFragment<MapUiUpdate, MapAction>(), ScreenStateListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Created in onCreateView and set to null in onDestroyView; lifecycle calls use the safe call,
     * so they do nothing while it is null.
     */
    private var mapView: MapView? = null
    private var _binding: FragmentMapBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so onPause, onResume and
     * renderState depend on the view existing.
     */
    private val binding get() = _binding!!
    /**
     * Loaded in onCreate; renderState plays it on a warning card that is already visible instead
     * of showing it again.
     */
    private lateinit var shakeAnimation: Animation
    /**
     * Filled in onViewCreated; renderState reads it, so a UiState arriving before onViewCreated
     * would fail on the uninitialized lateinit.
     */
    private lateinit var filters: ArrayList<FilterButton>

    /**
     * Resolved from Koin on first use; it owns the map, the markers and the camera moves.
     */
    val mapViewModel: MapMarkerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }
    private val locationViewModel: PermissionsRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    /**
     * Used only to delay the zoom to a result after markers are redrawn.
     */
    private val handler: Handler = Handler()
    val statsViewModel: MapViewModel by viewModel()

    override val viewModel get() = statsViewModel

    override fun getLayoutId() = R.layout.fragment_map

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMapBinding.inflate(inflater)
        // The map's onCreate must get the saved state before any other lifecycle call is
        // forwarded; the view is not attached to the layout here.
        mapView = MapView(requireContext()).apply { onCreate(savedInstanceState) }
        return binding.root
    }

    override fun onDestroyView() {
        // Teardown order: stats reset, markers removed before the map, the MapView destroyed, and
        // only then the binding cleared.
        statsViewModel.reset()
        mapViewModel.removeMarkers()
            .also {
                mapViewModel.removeMap()
            }
        mapView?.onDestroy()
        mapView = null
        _binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        mapView?.onPause()
        // Detaching here is what lets onResume add the same MapView again; addView throws if the
        // view still has a parent.
        binding.mapContainerLayout.removeView(mapView)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapContainerLayout.addView(mapView)
        mapView?.onResume()

        // State is refreshed before it is sent, so the UI shows current permission and GPS status;
        // refreshIfNeeded then runs with false.
        statsViewModel.apply {
            refreshState()
            sendState(MapUiUpdate.UiState(uiState))
            refreshIfNeeded(false)
        }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for a map only when the marker manager holds none; MapReadyCallback gets this
        // fragment.
        if (!mapViewModel.hasMap()) {
            mapView?.getMapAsync(MapReadyCallback(this))
        }

        filters = arrayListOf(
            FilterButton(binding.tvAllResults, MonsterPrefs.PerformanceFilter.ALL),
            FilterButton(binding.tvBestResult, MonsterPrefs.PerformanceFilter.BEST),
            FilterButton(binding.tvWorstResult, MonsterPrefs.PerformanceFilter.WORST)
        )

        // Each button's listener gets the whole list and its own index, so one click can act on
        // all three buttons.
        filters.forEachIndexed { index, filterButton ->
            with(filterButton) {
                button.isClickable = true
                button.setOnClickListener(
                    FilterClickListener(
                        this@MapFragment,
                        filters,
                        index
                    )
                )
            }
        }

        // The no-permission card's button starts a permission request through
        // RequestPermissionClickListener.
        binding.layoutNoPermission.run {
            message.text = resources.getText(R.string.message_no_permission)
            button.setOnClickListener(RequestPermissionClickListener(this@MapFragment))
        }

        (binding.layoutGpsSwitchedOn.message as TextView).text = resources.getText(R.string.map_no_gps_message)

        binding.fabLocation.setOnClickListener(
            FabClickListener(
                this@MapFragment
            )
        )
        (context as FragmentListener?)?.onFragmentReady(this)
    }

    /**
     * Each MapUiUpdate case updates only its own part of the screen.
     */
    override fun renderState(viewState: MapUiUpdate) {
        when (viewState) {
            is MapUiUpdate.UiState -> {
                // Permission is checked before GPS, so when both are missing only the
                // no-permission card shows; with both fine, both cards are hidden.
                val locationState = viewState.state

                /*showing no permission or gps switched off warning if not granted or not enabled.*/
                if (!locationState.locationPermissionsGranted) {
                    (binding.layoutGpsSwitchedOn.root as CardView).visibility = View.GONE

                    val noPermissionRoot = binding.layoutNoPermission.root
                    if (noPermissionRoot.getVisibility() == View.VISIBLE) {
                        noPermissionRoot.startAnimation(shakeAnimation)
                    } else {
                        noPermissionRoot.visibility = View.VISIBLE
                    }
                } else if (!locationState.locationEnabled) {
                    binding.layoutNoPermission.root.visibility = View.GONE

                    val gpsSwitchedOnRoot = binding.layoutGpsSwitchedOn.root as CardView
                    if (gpsSwitchedOnRoot.getVisibility() == View.VISIBLE) {
                        gpsSwitchedOnRoot.startAnimation(shakeAnimation)
                    } else {
                        gpsSwitchedOnRoot.visibility = View.VISIBLE
                    }
                } else {
                    binding.layoutNoPermission.root.visibility = View.GONE
                    (binding.layoutGpsSwitchedOn.root as CardView).visibility = View.GONE
                }

                // A null location leaves the camera as it is; otherwise it zooms to level 12 on
                // that point.
                locationState.location?.let { location ->
                    mapViewModel.zoomTo(
                        location.latitude,
                        location.longitude,
                        12f
                    )
                }

        /*filtered results change color on toggle.*/
        filters.first { it.filter == locationState.selectedFilter }
            .button.apply {
                // filters.first throws NoSuchElementException if no button matches the selected
                // filter.
                setBackgroundResource(R.drawable.button_white_toggle_selected)
                setTextColor(this@MapFragment.resources.getColor(R.color.filter_selected_text_color))
            }

            }
            is MapUiUpdate.UpdateMarkers -> {
                // The old markers and map are cleared before the new list is drawn.
                val speedTestResults = viewState.speedTestResults
                mapViewModel.removeMarkers()
                mapViewModel.removeMap()

                // Set only once, so it ends up holding the first result in the list; it stays null
                // for an empty list.
                var lastSpeedTest: SpeedTestResult? = null
                // Counts down before each marker, so three results get 2, 1 and 0 in list order.
                var metricsCount: Float = speedTestResults.size.toFloat()

                for (result: SpeedTestResult in speedTestResults) {
                    if (lastSpeedTest == null) {
                        lastSpeedTest = result
                    }

                    metricsCount--

                    val configLoader = Application.getComponent()
                    // Config is loaded before its requirements are read; a result with a null
                    // rating gets no marker but still uses up a count.
                    configLoader.ensureLoaded()
                    val compute = AppConfig.ratingFor(configLoader.combinedRequirements, result)
                    if (compute != null) {
                        mapViewModel.addMarker(result, metricsCount)
                    }
                }

                lastSpeedTest?.let {
                    // The zoom to the first result runs 300 ms later; with an empty list there is
                    // no zoom.
                    handler.postDelayed({ mapViewModel.zoomToResult(it) }, 300)
                }
            }
            is MapUiUpdate.UpdateHeaderStats -> {
                val stats = viewState.headerStates
                val tests: Long = stats.tests
                // Locale.US keeps the digits Western whatever the device locale.
                binding.layoutTopStats.tvTopStatsTestsValue.text = "%d".format(Locale.US, tests)

                val places: Long = stats.places
                binding.layoutTopStats.tvTopStatsPlacesValue.text = "%d".format(Locale.US, places)

                // Shares are fractions turned into whole percents, e.g. cellShare 0.256 gives 26%
                // cell and 0.744 gives 74% Wi-Fi; with zero tests Wi-Fi shows 0%.
                val cellShare: Float = stats.cellShare
                // Set the top stats percantage
                val wifiShare: Float = if (tests > 0) 1 - cellShare else 0f

                binding.layoutTopStats.tvTopStatsPercentCellValue.text =
                    "${((cellShare * 100f).roundToLong())}%"
                binding.layoutTopStats.tvTopStatsPercentWifiValue.text =
                    "${((wifiShare * 100f).roundToLong())}%"
            }
        }
    }

    /**
     * Passes the bundle on so the MapView can keep its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // EasyPermissions matches the result and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions.copyOf(), grantResults, this)
    }

    override fun handleViewAction(viewAction: MapAction) {
        when (viewAction) {
            // Builds one request for coarse and fine location under REQUEST_CODE, with a
            // rationale, OK and Cancel buttons and a custom theme, then hands it to
            // EasyPermissions.
            MapAction.Refresh ->
                arrayListOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
                    .toTypedArray()
                    .let { permissions ->
                        PermissionHelper.newInstance(this).run {
                            PermissionRequest.Builder(this@MapFragment, REQUEST_CODE, *permissions.copyOf())
                                .setRationale(
                                    getContext().getString(R.string.missing_location_permissions_rationale_label)
                                        ?: getContext().getString(R.string.rationale_ask)
                                )
                                .setPositiveButtonText(getContext().getString(android.R.string.ok))
                                .setNegativeButtonText(getContext().getString(android.R.string.cancel))
                                .setTheme(R.style.AlertDialogCustom)
                                .build()
                        }
                    }.also { request ->
                        EasyPermissions.requestPermissions(request)
                    }

            is MapAction.UpdateFilterSelected -> with(viewAction.filter) {
                // Marks only the given button as selected; the other buttons keep their current
                // look here.
                button.setBackgroundResource(R.drawable.button_white_toggle_selected)
                button.setTextColor(resources.getColor(R.color.filter_selected_text_color))
            }
        }
    }

    /**
     * Only REQUEST_CODE is handled. firstLoad is cleared and state refreshed before the new
     * UiState is sent.
     */
    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        when (requestCode) {
            REQUEST_CODE -> {
                statsViewModel.apply {
                    firstLoad = false
                    refreshState()
                    // Tracks a name with its prefix removed and lowercased, e.g.
                    // android.permission.ACCESS_FINE_LOCATION becomes access_fine_location.
                    permissions.forEach {
                        it.replace("android.permission.", "")
                            .lowercase(Locale.US)
                            .also {
                                AnalyticsTracker.INSTANCE.trackEvent("map_and_stats_fragment", it, "deny_permission")
                            }
                    }
                    sendState(MapUiUpdate.UiState(uiState))
                }
            }
        }
    }

    /**
     * Same steps as on deny, without clearing firstLoad, and refreshIfNeeded(false) runs after the
     * UiState is sent.
     */
    override fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {
        when (requestCode) {
            REQUEST_CODE -> {
                statsViewModel.apply {
                    refreshState()
                    // Each granted permission is tracked under its stripped, lowercased name with
                    // allow_permission.
                    permissions.forEach {
                        it.replace("android.permission.", "")
                            .lowercase(Locale.US)
                            .also {
                                AnalyticsTracker.INSTANCE.trackEvent("map_and_stats_fragment", it, "allow_permission")
                            }
                    }

                    sendState(MapUiUpdate.UiState(uiState))
                    refreshIfNeeded(false)
                }
            }
        }
    }

    /**
     * Does nothing when the permission dialog is dismissed.
     */
    fun onPermissionDialogDismissed() {
        //no op
    }

    /**
     * Does nothing when the permission dialog is cancelled.
     */
    fun onPermissionDialogCancelled() {
        //no op
    }

    companion object {
        /**
         * Ties the request built in handleViewAction to the grant and deny callbacks, which ignore
         * other codes.
         */
        private const val REQUEST_CODE: Int = 2402
        private val INITIAL_VALUE: Int = 0
    }
}
