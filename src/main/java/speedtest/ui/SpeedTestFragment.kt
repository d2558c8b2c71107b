/*
 * Runs a three-step speed test screen (ping, download, upload) and shows its results. onCreate
 * builds the network-state live data from system services and binds the injected ResultSource.
 * onCreateView wires the views, click listeners and host callbacks, then starts observing network
 * state for the connection text. While a step runs, the self-reposting updateRunnable uses
 * testState to pick one update method, which rates testResult through ratingCalculator and
 * recolors that step's circle, label, meteor and progress bar. startTest moves the screen from the
 * intro or from earlier results to the test card and posts SpeedTestStarter, showResults stops the
 * loop and lays out the results, and resetTest with resetViews restores the start positions for
 * another run; navigation is locked during a test through setNavigationEnabled.
 */
package speedtest.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.java.KoinJavaComponent
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import adapters.SpeedTestState
import animation.ViewAnimator
import performance.rating.Rating
import performance.rating.Requirement
import performance.rating.RequirementSet
import app.device2.DeviceSdk
import callbacks.FragmentListener
import callbacks.Cancellable
import callbacks.Updatable
import callbacks.ResultListener
import logging.ErrorLogger
import dratadex.MonsterController
import dratadex.DrataDex
import app.network.NetworkLiveData
import app.networkstate.NetworkUiState
import app.nrstate.NrStateFallbackResolver
import app.regex.NrStateRegexMatcher
import app.permissions.PermissionsManager
import ui.MonsterPrefs
import performance.rating.AppConfig
import results.SpeedTestResult
import config.ScheduledTestConfig
import koin.bridge.ServiceLocator
import speedtest2.ResultSource
import repository.NetworkChecker
import testing.TestState
import app.ui2.AnalyticsTracker
import app.ui2.ConnectionDescriber
import app.ui2.DataTelephonyProvider
import app.ui2.PerformanceColors
import app.ui2.TimeRange
import app.ui2.UiUtils

/**
 * A fragment for conducting a speed test and displaying the results
 */
open class SpeedTestFragment : Fragment() {

    /**
     * Set in onCreate; its Marshmallow check decides whether needsPhoneStatePermission and
     * needsLocationPermission check permissions at all.
     */
    lateinit var deviceSdk: DeviceSdk
    lateinit var permissionChecker: PermissionsManager

    /**
     * Koin resolves ResultSource on the first read of viewModel, which happens in onCreate; as a
     * var it can be replaced with another Lazy before that first read.
     */
    var lazyComponent: Lazy<ResultSource> =
        KoinJavaComponent.inject<ResultSource>(ResultSource::class.java)

    /***
     * Gets the Koin-injected component
     */
    val viewModel: ResultSource get() = lazyComponent.value

    /**
     * Circles and labels of the running test; resetCircle parks them, the update methods fill them
     * and showResults moves them into the results area.
     */
    lateinit var pingCircle: Circle
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle
    lateinit var pingLabel: CircularTextView
    lateinit var downloadLabel: CircularTextView
    lateinit var uploadLabel: CircularTextView
    /**
     * Circles shown before the first test; startTest hides them and resetIntroCircles flies them
     * back to the screen center.
     */
    lateinit var introPingCircle: Circle
    lateinit var introDownloadCircle: Circle
    lateinit var introUploadCircle: Circle

    lateinit var cardLayout: RelativeLayout
    lateinit var closeCardLayout: RelativeLayout
    lateinit var headerLayout: RelativeLayout
    lateinit var refreshLayout: FrameLayout
    lateinit var resultHeaderLayout: View
    lateinit var rocketLayout: View

    /**
     * Created on first need in startTest or showDrataDex and then reused, so buttons set on it by
     * one call stay until another call sets them.
     */
    @JvmField var dialogBuilder: DrataDex? = null
    lateinit var pingMeteor: Meteor
    lateinit var downloadMeteor: Meteor
    lateinit var uploadMeteor: Meteor
    lateinit var speedProgressBar: SmoothProgressBar
    /**
     * Assigned by ProgressRunnable.run; showResults and resetTest end it only when it is still
     * running.
     */
    var progressAnimator: ObjectAnimator? = null
    /**
     * Every centering and off-screen position in this class is computed from these two values, so
     * they must hold the real size before resetViews, startTest or showResults lay out views; at 0
     * they put views at negative or zero coordinates.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0
    /**
     * Read from dimens in onCreateView; resetViews shifts the buttons by -margin in LTR and by
     * +margin in RTL.
     */
    var buttonRightMargin = 0f
    var defaultMargin = 0f
    /**
     * Base color for reset circles, meteors and the progress bar; refreshed in onCreateView and
     * resetViews.
     */
    @JvmField var poorColor: Int = 0
    /**
     * Color from the most recent rating, or the rocket text color once showResults takes the
     * rocket branch.
     */
    var currentColor: Int = 0
    /**
     * True until startTest runs once; it picks the intro branch or the repeat branch there and is
     * set back to true one second after resetTest.
     */
    var isIntroVisible = true
    /**
     * downloadMaxValue and uploadMaxValue are the full-scale values passed to
     * UiUtils.setSpeedValue for their circles; all four start at 0.
     */
    @JvmField var pingMinValue: Int = 0
    @JvmField var pingMaxValue: Int = 0
    @JvmField var downloadMaxValue: Int = 0
    @JvmField var uploadMaxValue: Int = 0

    /**
     * Read with !! by every update method and by the rocket branch of showResults; while it is
     * null the update methods throw inside their try blocks, and in ping and upload only the
     * listed exception types are caught and logged.
     */
    @JvmField var testResult: SpeedTestResult? = null
    /**
     * Selects which circle updateRunnable refreshes and lets resultsObserver leave the connection
     * text alone once the upload has finished.
     */
    @JvmField var testState: TestState = TestState.NOT_STARTED
    /**
     * Used with !! by the update methods, so it must be set before a step starts or every refresh
     * ends in a logged exception.
     */
    @JvmField var ratingCalculator: RequirementSet? = null
    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment;
     * updateRunnable, the start delay and the reset delay all run on it.
     */
    @JvmField var handler = Handler()
    var startTime: Long = -1L

    /**
     * Taken from the host context in onCreateView only when it implements the matching interface;
     * otherwise they stay null.
     */
    var startListener: Cancellable? = null
    var resultListener: ResultListener? = null
    @JvmField var updatable: Updatable? = null
    /**
     * Filled in onCreateView; loadApps reads its widthPixels, so loadApps must not run before
     * that.
     */
    lateinit var displayMetrics: DisplayMetrics
    var isRtl = false

    lateinit var appsRecyclerView: RecyclerView
    lateinit var connectionTypeText: TextView
    lateinit var connectedToText: TextView
    lateinit var addMoreButton: Button
    lateinit var startAgainButton: Button
    lateinit var startButton: Button
    lateinit var shareButton: FloatingActionButton
    lateinit var loadingButton: ProgressBar
    lateinit var viewAnimator: ViewAnimator
    lateinit var accelerateInterpolator: AccelerateDecelerateInterpolator
    lateinit var decelerateInterpolator: DecelerateInterpolator
    @JvmField var adController: MonsterController? = null
    lateinit var appsAdapter: SpeedTestState
    /**
     * Once true, startTest skips the data usage check for the rest of this fragment's life.
     */
    var isDialogShown = false
    /**
     * Built in onCreate and observed in onCreateView with the view's lifecycle owner, so delivery
     * stops when the view is destroyed.
     */
    var speedTestRunner: NetworkLiveData? = null
    /**
     * Always holds the newest state, even when resultsObserver does not display it.
     */
    var latestResult: NetworkUiState? = null
    /**
     * Stores the newest network state, then updates the connection text with testOver false unless
     * the upload step has finished or the fragment has no context.
     */
    val resultsObserver = Observer<NetworkUiState> { newState ->
        latestResult = newState
        val currentContext = context
        if (testState != TestState.UPLOAD_FINISHED && currentContext != null) {
            showConnectionResult(this, currentContext, false, newState)
        }
    }
    lateinit var centerGuideline: View
    lateinit var appsDivider: View

    // Refreshes the circle of the running test step and schedules itself again
    @JvmField var updateRunnable: Runnable = Runnable {
        when (testState) {
            TestState.PING_RUNNING -> updatePingProgress()
            TestState.DOWNLOAD_RUNNING -> updateDownloadProgress()
            TestState.UPLOAD_RUNNING -> updateUploadProgress()
            else -> Unit
        }
        // The loop repeats every 1034 ms in every state, including NOT_STARTED, until
        // handler.removeCallbacks(updateRunnable) drops all pending posts of it, as showResults,
        // resetTest and onDestroy do.
        handler.postDelayed(updateRunnable, 1034L)
    }
    /**
     * Fetched from Koin eagerly in onCreate, unlike the lazily resolved viewModel.
     */
    @JvmField var adsLoader: NetworkChecker? = null

    /**
     * One shared instance, so its duration must be set before each post.
     */
    val progressRunnable = ProgressRunnable()

    @JvmField val isAttached = AtomicBoolean(false)

    /**
     * True between onResume and onPause.
     */
    var isFragmentResumed = AtomicBoolean(false)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deviceSdk = DeviceSdk()
        // context!! throws when the fragment is not attached; onCreate is only called after
        // attach.
        permissionChecker = PermissionsManager(context!!, deviceSdk)
        val currentContext = requireContext()
        val telephonyManager = DataTelephonyProvider(permissionChecker).getTelephonyManager(currentContext)
        val wifiManager =
            currentContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val connectivityManager =
            currentContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkDeviceSdk = DeviceSdk(0)
        val nrStateMatcher = NrStateRegexMatcher(networkDeviceSdk)
        val initialState = NetworkUiState(0)
        val networkPermissions = PermissionsManager(currentContext, DeviceSdk(0))
        ScheduledTestConfig.MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST.toInt()
        // The fallback resolver exists only on API 30 and later; below that NetworkLiveData
        // receives null.
        val fallbackResolver = if (Build.VERSION.SDK_INT >= 30) NrStateFallbackResolver() else null
        speedTestRunner = NetworkLiveData(
            currentContext,
            telephonyManager,
            connectivityManager,
            wifiManager,
            nrStateMatcher,
            networkDeviceSdk,
            initialState,
            networkPermissions,
            fallbackResolver
        )
        viewAnimator = ViewAnimator(context)
        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        adsLoader = KoinJavaComponent.get<NetworkChecker>(NetworkChecker::class.java)

        // The listener is set before bind so callbacks that arrive once bound already have a
        // handler; onDestroy clears it before unbinding.
        viewModel.setListener(ResultCallbackHandler(this))
        viewModel.bind(context)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_speedtest, container, false)

        (context as FragmentListener?)!!.onFragmentReady(this)

        displayMetrics = DisplayMetrics()
        // displayMetrics must be filled here before loadApps runs below, because the adapter is
        // sized from widthPixels.
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        isRtl = context!!.resources.getBoolean(R.bool.is_rtl_layout)
        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        defaultMargin = context!!.resources.getDimension(R.dimen.default_margin)

        startButton = view.findViewById(R.id.btStartTest)
        startButton.setOnClickListener(StartTestListener(this))

        centerGuideline = view.findViewById(R.id.centerGuideline)
        loadingButton = view.findViewById(R.id.loadingTestButton)

        startAgainButton = view.findViewById(R.id.btStartTestAgain)
        // Start-again and share stay invisible and inert until a test ends; showResults enables
        // them.
        startAgainButton.alpha = 0F
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        startAgainButton.setOnClickListener(TestAgainListener(this))

        shareButton = view.findViewById(R.id.shareResultButton)
        shareButton.alpha = 0F
        shareButton.isEnabled = false
        shareButton.isClickable = false
        shareButton.setOnClickListener(ShareClickListener(this))

        appsRecyclerView = view.findViewById(R.id.recyclerView)
        connectionTypeText = view.findViewById(R.id.connectionTypeTextView)
        connectedToText = view.findViewById(R.id.connectedToTextView)
        // Both connection texts stay hidden until resultsObserver or showConnectionResult sets
        // them to alpha 1.
        connectedToText.alpha = 0F
        connectionTypeText.alpha = 0F
        connectedToText.x
        addMoreButton = view.findViewById(R.id.btAddMore)
        addMoreButton.setOnClickListener(AddAppsClickListener(this))

        rocketLayout = view.findViewById(R.id.include_layout_rocket)
        rocketLayout.visibility = View.GONE

        pingCircle = view.findViewById(R.id.circlePing)
        downloadCircle = view.findViewById(R.id.circleDownload)
        uploadCircle = view.findViewById(R.id.circleUpload)

        pingLabel = view.findViewById(R.id.labelPing)
        downloadLabel = view.findViewById(R.id.labelDownload)
        uploadLabel = view.findViewById(R.id.labelUpload)

        introPingCircle = view.findViewById(R.id.introCirclePing)
        introDownloadCircle = view.findViewById(R.id.introCircleDownload)
        introUploadCircle = view.findViewById(R.id.introCircleUpload)

        cardLayout = view.findViewById(R.id.cardSpeedTest)
        closeCardLayout = view.findViewById(R.id.rlButtonCloseCard)
        // The close-card control starts disabled; resetTest disables it and hides it again.
        closeCardLayout.isEnabled = false
        closeCardLayout.setOnClickListener(ReloadClickListener(this))

        resultHeaderLayout = view.findViewById(R.id.layoutResultHeader)
        headerLayout = view.findViewById(R.id.layoutHeader)
        appsDivider = view.findViewById(R.id.appsDivider)

        refreshLayout = view.findViewById(R.id.layoutRefreshTest)

        view.findViewById<View>(R.id.btnRefreshTest).setOnClickListener(RestartClickListener(this))

        pingMeteor = view.findViewById(R.id.pingMeteor)
        downloadMeteor = view.findViewById(R.id.downloadMeteor)
        uploadMeteor = view.findViewById(R.id.uploadMeteor)
        speedProgressBar = view.findViewById(R.id.pbSpeedTest)

        // Horizontal list with no look-ahead prefetch and a fixed size, so item changes do not
        // trigger a relayout of the RecyclerView itself.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager.initialPrefetchItemCount = 0
        appsRecyclerView.layoutManager = layoutManager
        appsRecyclerView.setHasFixedSize(true)

        cardLayout.viewTreeObserver.addOnGlobalLayoutListener(SpeedTestLayoutListener(this))

        // Needs appsRecyclerView and displayMetrics, both assigned above.
        loadApps()

        appsRecyclerView.itemAnimator = DefaultItemAnimator()

        // Each callback is optional: a host that does not implement an interface leaves that field
        // null.
        if (context is Cancellable) {
            startListener = context as Cancellable
        }
        if (context is ResultListener) {
            resultListener = context as ResultListener
        }
        if (context is Updatable) {
            updatable = context as Updatable
        }
        poorColor = PerformanceColors.INSTANCE.getColorPoor()

        // AsyncTask.execute(Runnable) uses the default serial executor, so this runnable starts
        // only after the AppListLoader queued by loadApps above has finished its background work.
        AsyncTask.execute(PerformanceLoader(this))

        // Observing with viewLifecycleOwner ties delivery to the view, not to the fragment, so a
        // recreated view needs this call again.
        speedTestRunner!!.observe(viewLifecycleOwner, resultsObserver)

        return view
    }

    final override fun onDestroy() {
        // Removing the loop first keeps it from touching views after destruction; a
        // RemoteException from unbind is logged and super.onDestroy still runs.
        handler.removeCallbacks(updateRunnable)
        if (viewModel != null) {
            try {
                viewModel.setListener(null)
                viewModel.unbind(context)
            } catch (e: RemoteException) {
                ErrorLogger.logException(e)
            }
        }

        super.onDestroy()
    }

    final override fun onPause() {
        isFragmentResumed.set(false)

        super.onPause()
    }

    /**
     * The adapter is rebuilt first, so every flag below lands on the new adapter. Result code 2
     * starts a test at once; otherwise the refresh row is shown only when the adapter does not
     * hold exactly one item and either code 1 came back or the row is already visible, and hidden
     * in every other case.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loadApps()
        if (resultCode == 2) {
            startTest()
        } else {
            if (appsAdapter.itemCount != 1) {
                if (resultCode == 1 || refreshLayout.visibility == View.VISIBLE) {
                    refreshLayout.visibility = View.VISIBLE
                    appsAdapter.refreshHidden = false
                    appsAdapter.notifyDataSetChanged()
                } else {
                    appsAdapter.refreshHidden = true
                }
            } else {
                appsAdapter.refreshHidden = true
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each resume overwrites the first-start time with the current time and marks the first launch
     * as done.
     */
    final override fun onResume() {
        super.onResume()

        isFragmentResumed.set(true)

        val currentTimeMillis = System.currentTimeMillis()
        MonsterPrefs.getInstance()
        MonsterPrefs.getPrefs().edit()
            .putLong("pref_first_start_time", currentTimeMillis).apply()
        MonsterPrefs.getInstance()
        MonsterPrefs.getPrefs().edit()
            .putBoolean("pref_is_first_time_launch", false).apply()
        // Throws ClassCastException when the host is not MainActivity.
        adController = (activity as MainActivity).dialogManager

        if (testResult != null) {
            // Stored results are reloaded only after a test has produced a result; 0 is the same
            // lower time bound that startTest passes as now minus one hour, so this asks for
            // results from time 0 on.
            appsAdapter.speedTests = SpeedTestDatabase.getInstance(
                context!!
            )!!.speedTestDao().getResultsByTime(0)
            appsAdapter.notifyDataSetChanged()
        }
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // For request code 1, logs one event per permission, e.g.
        // android.permission.READ_PHONE_STATE granted becomes action read_phone_state with label
        // allow_permission.
        if (requestCode == 1) {
            for (i in permissions.indices) {
                AnalyticsTracker.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    permissions[i].replace("android.permission.", "").lowercase(Locale.getDefault()),
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) "allow_permission" else
                        "deny_permission"
                )
            }
        }
    }

    /***
     * Move the download circle and its label to the side.
     */
    fun shiftLabelsAside() {
        // Centers circle and label at one fifth of the width: with screenWidth 1080 and width 300
        // the target x is 216 - 150 = 66.
        downloadCircle.animate()
            .x(screenWidth / 5.0F - downloadCircle.width / 2.0F)
            .setDuration(500)
            .start()

        downloadLabel.animate()
            .x(screenWidth / 5.0F - downloadLabel.width / 2.0F)
            .setDuration(500)
            .start()
    }

    /***
     * Start animation for ping test.
     */
    fun startPingTest() {
        // Skips all work when the fragment is not active; otherwise posting updateRunnable starts
        // the refresh loop described at its declaration.
        if (!UiUtils.isFragmentActive(this)) return
        setTitle(getString(R.string.testing_ping))
        handler.post(updateRunnable)
        pingCircle.alpha = 1F
        pingLabel.alpha = 1F
        pingMeteor.reset()
        // The meteor fades in over 300 ms while sliding 30 dp to the right over 900 ms.
        fadeView(1F, 300, 0, pingMeteor)

        pingMeteor.animate()
            .translationX(UiUtils.dpToPx(context, 30).toFloat())
            .setDuration(900)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /***
     * Check if the monster advertisement dialog should be shown
     */
    fun checkPrerequisitesAndStart() {
        // When the fragment is not active, the check is retried through ResultsRefresher one
        // second later; otherwise showDrataDex decides which dialog to show.
        if (!UiUtils.isFragmentActive(this)) {
            Handler().postDelayed(ResultsRefresher(this), 1000)
        } else {
            showDrataDex()
        }
    }

    /**
     * Skips all work when the fragment is not active. Otherwise it finishes a test: it stops the
     * loop, the progress animation and the meteors, moves the circles to the results area, fades
     * in the header and the apps list, unlocks navigation and, for a rocket result, recolors
     * everything and fills the rocket layout.
     */
    fun showResults() {
        if (!UiUtils.isFragmentActive(this)) return

        setTitle(getString(R.string.speed_test_results))
        fadeOutMeteor(uploadMeteor)
        speedProgressBar.alpha = 0F
        startAgainButton.isEnabled = true
        startAgainButton.isClickable = true
        shareButton.isEnabled = true
        shareButton.isClickable = true

        // The loop is removed before the final coloring so a pending refresh cannot repaint the
        // circles afterwards.
        handler.removeCallbacks(updateRunnable)

        if (progressAnimator != null && progressAnimator!!.isRunning)
            progressAnimator!!.end()

        pingMeteor.stop()
        downloadMeteor.stop()
        uploadMeteor.stop()

        speedProgressBar.visibility = View.GONE

        // Staggered 0, 200 and 400 ms so the circles move one after another.
        moveCircleToResults(pingCircle, 0)
        moveCircleToResults(uploadCircle, 200)
        moveCircleToResults(downloadCircle, 400)

        resultHeaderLayout.animate()
            .alpha(1F)
            .setDuration(600)
            .setStartDelay(300).start()

        // resetViews parked these views at x = screenWidth; animating translationX to 0 returns
        // them to their layout position.
        headerLayout.animate()
            .alpha(1F)
            .translationX(0F)
            .setDuration(600)
            .setStartDelay(300).start()

        appsDivider.x = 0F
        appsDivider.animate()
            .alpha(1F)
            .setDuration(600)
            .setStartDelay(300).start()

        appsRecyclerView.animate()
            .alpha(1F)
            .setInterpolator(DecelerateInterpolator())
            .translationX(0F)
            .setDuration(750)
            .setStartDelay(700).start()

        fadeView(0F, 50, 0, pingLabel)
        fadeView(0F, 50, 0, downloadLabel)
        fadeView(0F, 50, 0, uploadLabel)

        setNavigationEnabled(true)
        // After the test the controller is shown or hidden according to the stored preference;
        // nothing happens when it is null.
        val controller = adController
        if (controller != null) {
            MonsterPrefs.getInstance()
            if (MonsterPrefs.isMonsterEnabled()) {
                controller.show()
            } else {
                controller.hide()
            }
        }

        val activity = activity
        // Clears the keep-screen-on flag that startTest added.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Rocket results recolor all three circles and labels; the rocket layout's circles get max
        // value 1F and the speeds, while ping shows the raw latency.
        if (AppConfig.meetsRocket(testResult)) {
            AnalyticsTracker.INSTANCE.trackEvent("receive_generalresult_rocketspeed")
            val result = testResult!!

            currentColor = PerformanceColors.INSTANCE.getColorRocketText()
            downloadCircle.animateColorChange(currentColor, 100)
            downloadLabel.setPerformance(Rating.ROCKET)
            uploadCircle.animateColorChange(currentColor, 100)
            uploadLabel.setPerformance(Rating.ROCKET)
            pingCircle.animateColorChange(currentColor, 100)
            pingLabel.setPerformance(Rating.ROCKET)

            rocketLayout.visibility = View.VISIBLE
            rocketLayout.alpha = 1F
            var circle: Circle

            circle = rocketLayout.findViewById(R.id.circleDownload)
            circle.animateToColor(currentColor)
            circle.setMaxValue(1F)
            circle.setLabel(resources.getString(R.string.download))
            circle.setTextColor(currentColor)
            UiUtils.setSpeedValue(Application.getContext(), circle, 1F, testResult!!.downloadSpeed)

            circle = rocketLayout.findViewById(R.id.circleUpload)
            circle.animateToColor(currentColor)
            circle.setMaxValue(1F)
            circle.setLabel(resources.getString(R.string.upload))
            circle.setTextColor(currentColor)
            UiUtils.setSpeedValue(Application.getContext(), circle, 1F, testResult!!.uploadSpeed)

            circle = rocketLayout.findViewById(R.id.circlePing)
            circle.animateToColor(currentColor)
            circle.setMaxValue(1F)
            circle.setLabel(resources.getString(R.string.ping))
            circle.setTextColor(currentColor)
            circle.animateValue(result.latency.toFloat())
        }
    }

    /**
     * Puts a circle back at the bottom center, empty and in the poor color: with screenWidth 1080,
     * width 300, screenHeight 1920, height 300, label height 60 and defaultMargin 16, x = 540 -
     * 150 = 390 and y = 1920 - 360 - 24 = 1536.
     */
    fun resetCircle(circle: Circle, label: CircularTextView) {
        circle.setValue(0F)
        circle.alpha = 0F
        circle.x = (screenWidth / 2 - circle.width / 2).toFloat()
        circle.y = (screenHeight - circle.height - label.height).toFloat() - defaultMargin * 1.5f
        circle.setColor(poorColor)
        circle.contentDescription = ""

        label.alpha = 0f
        label.x = (screenWidth / 2 - label.width / 2).toFloat()
        label.setPerformance(Rating.POOR)
    }

    /**
     * Makes the meteor invisible, sets both colors to the poor color and value 1, then stops and
     * resets its animation.
     */
    fun resetMeteor(meteor: Meteor) {
        meteor.alpha = 0F
        meteor.setColor(poorColor)
        meteor.setGradientColor(poorColor)
        meteor.setValue(1)
        meteor.stop()
        meteor.reset()
    }

    /**
     * Keeps the x position and moves the circle to the middle of the gap between the bottom of the
     * results header and the center guideline: with endY 400, guidelineY 1000 and height 300,
     * middleY = 1000 - 300 - 150 = 550.
     */
    fun moveCircleToResults(circle: Circle, delay: Int) {
        val animator = ViewAnimator(context)
        val endY = resultHeaderLayout.y + resultHeaderLayout.height
        val guidelineY = centerGuideline.y
        val middleY = guidelineY - (guidelineY - endY) / 2F - circle.height / 2
        animator.moveTo(circle, circle.x, middleY, delay, 600)
    }

    /**
     * Skips all work when the fragment is not active. It restores every test view to the start
     * layout: circles at the bottom center, ping meteor off the right edge at one third height,
     * download meteor 300 px above the top, upload meteor on the bottom edge, and the results
     * views parked off the right edge.
     */
    fun resetViews() {
        if (!UiUtils.isFragmentActive(this)) return
        setTitle(getString(R.string.app_name))
        resetCircle(pingCircle, pingLabel)
        resetCircle(downloadCircle, downloadLabel)
        resetCircle(uploadCircle, uploadLabel)

        resetMeteor(pingMeteor)
        pingMeteor.x = screenWidth.toFloat()
        pingMeteor.y = (screenHeight / 3).toFloat()

        resetMeteor(downloadMeteor)
        downloadMeteor.y = -300F

        resetMeteor(uploadMeteor)
        uploadMeteor.y = (screenHeight - uploadMeteor.height).toFloat()
        poorColor = PerformanceColors.INSTANCE.getColorPoor()
        // Both colors are read fresh from PerformanceColors so a new run starts from the poor
        // color rather than from the last rating.
        currentColor = PerformanceColors.INSTANCE.getColorPoor()
        Rating.AWESOME

        speedProgressBar.progress = 0
        speedProgressBar.alpha = 0f
        speedProgressBar.visibility = View.VISIBLE
        speedProgressBar.setColor(poorColor)
        // The indeterminate drawable is tinted separately, since setColor on the bar does not
        // cover it here.
        speedProgressBar.indeterminateDrawable.setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP)

        resultHeaderLayout.alpha = 0F
        // With isRtl the multiplier is -1, so each button's translationX becomes
        // +buttonRightMargin; in LTR it is -buttonRightMargin.
        val multiplier = if (isRtl) -1 else 1
        startAgainButton.translationX = buttonRightMargin * -multiplier
        loadingButton.translationX = buttonRightMargin * -multiplier
        startAgainButton.alpha = 1F
        // The buttons become visible but stay inert until showResults enables them.
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        shareButton.translationX = buttonRightMargin * -multiplier
        shareButton.alpha = 1F
        shareButton.isEnabled = false
        shareButton.isClickable = false

        headerLayout.alpha = 0F
        headerLayout.x = screenWidth.toFloat()
        appsRecyclerView.alpha = 0F
        appsRecyclerView.x = screenWidth.toFloat()
        appsDivider.alpha = 0F
        appsDivider.x = screenWidth.toFloat()
        refreshLayout.visibility = View.GONE
        refreshLayout.translationX = 0F
    }

    /***
     * Starts a speed test, handles the data usage dialog, hiding the ad overlay, etc.
     */
    fun startTest() {
        // Counts the stored results of the last hour for the data usage check below.
        val speedTestsInLastHour = SpeedTestDatabase.getInstance(context!!)!!.speedTestDao()
            .getResultsByTime(System.currentTimeMillis() - TimeRange.HOUR.getLengthMillis())
            .size

        if (!isDialogShown) {
            MonsterPrefs.getInstance()
            // The dialog appears only if the do-not-show preference is unset, at least 5 tests ran
            // in the last hour and the mobile network is connected: 5 tests on mobile show it, 4
            // tests go straight to the test.
            if (!MonsterPrefs.getBoolPref("pref_monster_dialog_data_usage") && speedTestsInLastHour >= 5) {
                val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val cellNetwork = cm?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                // A null ConnectivityManager or mobile NetworkInfo skips the dialog and the test
                // starts.
                if (cellNetwork != null && cellNetwork.isConnected) {
                    isDialogShown = true
                    val inflater = Application.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater
                    val view = inflater.inflate(
                        R.layout.monster_extension_dont_show_again_checkbox,
                        null
                    )
                    val cbDontShowAgain = view.findViewById<CheckBox>(R.id.cbDontShowAgain)
                    if (dialogBuilder == null) {
                        dialogBuilder = DrataDex(adController)
                    }
                    dialogBuilder!!.setPrimaryButton(
                        resources.getString(R.string.got_it),
                        DataUsageCheckListener(cbDontShowAgain)
                    )
                    val dialog = dialogBuilder!!
                    val secondaryText = getString(R.string.data_usage_button_secondary)
                    val secondaryListener = DataUsageSettingsListener(this, cbDontShowAgain)
                    // The secondary settings button is added only when the dialog host reports
                    // ready.
                    if (dialog.host.isReady) {
                        dialog.setButton(dialog.secondaryButton, secondaryText, secondaryListener)
                    }
                    dialogBuilder!!.showExtension(
                        getString(R.string.data_usage_title),
                        getString(R.string.data_usage_explanation),
                        view
                    )
                    // Returning here means this call does not start the test; isDialogShown keeps
                    // the next call from asking again.
                    return
                }
            }
        }
        // Hides the controller 300 ms later; the lambda reads adController again with !! when it
        // runs.
        if (adController != null) handler.postDelayed({ adController!!.hide() }, 300)
        setNavigationEnabled(false)
        val window = activity?.window
        // Keeps the screen on during the test; showResults clears the flag.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        shareButton.isEnabled = false
        shareButton.isClickable = false
        // The first run slides the card up from the intro; later runs fly the previous results off
        // to the right instead.
        if (isIntroVisible) {
            isIntroVisible = false

            startButton.visibility = View.GONE

            fadeView(0F, 360, 20, connectionTypeText)
            fadeView(0F, 360, 20, connectedToText)

            introPingCircle.alpha = 0F
            introDownloadCircle.alpha = 0F
            introUploadCircle.alpha = 0F
            cardLayout.visibility = View.VISIBLE
            // The card slides to translationY 0 from wherever resetTest left it.
            cardLayout.animate()
                .translationY(0F)
                .setDuration(800)
                .setListener(AnimationEndListener()).start()
        } else {
            // Previous circles, list, refresh row and buttons leave to the right with staggered
            // timings, while headers and the rocket layout fade out.
            viewAnimator.moveToWith(
                pingCircle,
                screenWidth.toFloat(),
                pingCircle.y,
                20,
                100,
                null,
                accelerateInterpolator
            )
            viewAnimator.moveToWith(
                uploadCircle,
                (uploadCircle.x + screenWidth),
                uploadCircle.y,
                120,
                200,
                null,
                accelerateInterpolator
            )
            viewAnimator.moveToWith(
                downloadCircle,
                (screenWidth - 10).toFloat(),
                downloadCircle.y,
                220,
                300,
                null,
                decelerateInterpolator
            )
            viewAnimator.moveToWith(
                appsRecyclerView,
                (appsRecyclerView.x + screenWidth),
                appsRecyclerView.y,
                20,
                500,
                null,
                accelerateInterpolator
            )
            viewAnimator.moveToWith(
                refreshLayout,
                (refreshLayout.x + screenWidth),
                refreshLayout.y,
                20,
                500,
                null,
                accelerateInterpolator
            )
            viewAnimator.moveToWith(
                startAgainButton, (screenWidth - startAgainButton.width / 2f),
                startAgainButton.y,
                20,
                360,
                null,
                decelerateInterpolator
            )
            viewAnimator.moveToWith(
                shareButton, (screenWidth - shareButton.width / 2f),
                shareButton.y,
                20,
                360,
                null,
                decelerateInterpolator
            )
            fadeView(0F, 360, 20, headerLayout)
            fadeView(0F, 360, 20, appsDivider)
            fadeView(0F, 360, 20, resultHeaderLayout)
            // The apps list fades only to 0.2, not to 0.
            fadeView(0.2F, 500, 20, appsRecyclerView)
            fadeView(0F, 500, 20, rocketLayout)
        }

        // The test itself begins 800 ms later, the length of the card slide in the first-run
        // branch.
        handler.postDelayed(SpeedTestStarter(this), 800)
    }

    /**
     * Moves a circle so its center meets the screen center, e.g. x = 540 - 150 = 390 for width
     * 1080 and circle width 300; API 21 and later use the platform decelerate_cubic interpolator.
     */
    fun animateCircleToCenter(circle: Circle, delay: Int) {
        val animator = ViewAnimator(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.interpolator = AnimationUtils.loadInterpolator(
                this.getContext(),
                android.R.interpolator.decelerate_cubic
            )
        } else {
            animator.interpolator = DecelerateInterpolator()
        }

        animator.moveTo(
            circle,
            (screenWidth / 2 - circle.width / 2).toFloat(),
            (screenHeight / 2 - circle.height / 2).toFloat(),
            500,
            delay
        )
    }

    /**
     * A negative speed counts as 0. The speed fills the circle against downloadMaxValue, its
     * rating picks the color for circle, label, meteor and bar over 900 ms, and any Exception is
     * logged instead of thrown.
     */
    fun updateDownloadProgress() {
        if (!UiUtils.isFragmentActive(this)) return
        try {
            var download = testResult!!.downloadSpeed
            if (download < 0L) {
                download = 0L
            }
            UiUtils.setSpeedValue(Application.getContext(), downloadCircle, downloadMaxValue.toFloat(), download)
            val rating = ratingCalculator!!.ratingFor(download, Requirement.Metric.DOWNLOAD)
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(rating)
            downloadCircle.animateColorChange(currentColor, 100)
            downloadLabel.setPerformance(ratingCalculator!!.ratingFor(download, Requirement.Metric.DOWNLOAD))
            downloadMeteor.tintTo(currentColor)
            speedProgressBar.setColorChangeAnimationDuration(900)
            speedProgressBar.animateColor(currentColor)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * A negative latency counts as 0. Unlike download and upload, the value animates without a
     * max, colors change over 30 ms and the indeterminate drawable is tinted directly; only the
     * three caught exception types are logged.
     */
    fun updatePingProgress() {
        if (!UiUtils.isFragmentActive(this)) return
        try {
            var ping = testResult!!.latency
            if (ping < 0L) {
                ping = 0L
            }
            pingCircle.animateValue(ping.toFloat())
            pingCircle.setColorChangeAnimationTime(30)
            val rating = ratingCalculator!!.ratingFor(ping, Requirement.Metric.LATENCY)
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(rating)
            pingCircle.animateToColor(currentColor)
            pingLabel.setPerformance(ratingCalculator!!.ratingFor(ping, Requirement.Metric.LATENCY))
            pingMeteor.setColorAnimationTime(30)
            pingMeteor.tintTo(currentColor)
            speedProgressBar.setColorChangeAnimationDuration(30)
            speedProgressBar.indeterminateDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP)
        } catch (e: Resources.NotFoundException) {
            ErrorLogger.logException(e)
        } catch (e: NullPointerException) {
            ErrorLogger.logException(e)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Same flow as download with uploadMaxValue and the UPLOAD metric, but only the three listed
     * exception types are caught.
     */
    fun updateUploadProgress() {
        if (!UiUtils.isFragmentActive(this)) return
        try {
            var upload = testResult!!.uploadSpeed
            if (upload < 0L) {
                upload = 0L
            }
            UiUtils.setSpeedValue(Application.getContext(), uploadCircle, uploadMaxValue.toFloat(), upload)
            val rating = ratingCalculator!!.ratingFor(upload, Requirement.Metric.UPLOAD)
            currentColor = PerformanceColors.INSTANCE.getColorForPerformance(rating)
            uploadCircle.animateColorChange(currentColor, 100)
            uploadLabel.setPerformance(ratingCalculator!!.ratingFor(upload, Requirement.Metric.UPLOAD))
            uploadMeteor.tintTo(currentColor)
            speedProgressBar.setColorChangeAnimationDuration(900)
            speedProgressBar.animateColor(currentColor)
        } catch (e: Resources.NotFoundException) {
            ErrorLogger.logException(e)
        } catch (e: NullPointerException) {
            ErrorLogger.logException(e)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logException(e)
        }
    }

    /***
     * Reset the speedtest for additional runs
     */
    fun resetTest() {
        fadeOutMeteor(uploadMeteor)
        speedProgressBar.alpha = 0f
        handler.removeCallbacks(updateRunnable)
        if (progressAnimator != null && progressAnimator!!.isRunning)
            progressAnimator!!.end()

        resetViews()

        startAgainButton.isEnabled = true
        startAgainButton.isClickable = true
        // The card slides down by screenHeight, which is where startTest's first-run branch slides
        // it back from.
        cardLayout.animate()
            .translationY(screenHeight.toFloat())
            .setDuration(400)
            .start()
        resetIntroCircles()
        // One second later the intro returns: the start button shows, navigation unlocks and a new
        // MonsterController instance is shown.
        handler.postDelayed({
            isIntroVisible = true
            startButton.visibility = View.VISIBLE
            setNavigationEnabled(true)
            MonsterController().show()
        }, 1000)

        closeCardLayout.alpha = 0F
        closeCardLayout.isEnabled = false

        setTitle(getString(R.string.app_name))
    }

    /**
     * Each call replaces the adapter with a new one sized to the screen width and no-op listeners,
     * then fills it asynchronously through AppListLoader.
     */
    fun loadApps() {
        appsAdapter = SpeedTestState(context, displayMetrics.widthPixels)
        appsRecyclerView.adapter = appsAdapter
        appsAdapter.itemClickListener = object : SpeedTestState.ItemClickListener {}
        appsAdapter.itemActionListener = object : SpeedTestState.ItemActionListener {}
        AppListLoader(this).execute()
    }

    /***
     * Reset the intro ping, download and upload circles for a new speedtest
     */
    fun resetIntroCircles() {
        // Skips all work when the fragment is not active. The circles start one system display
        // width away: ping up and right, download down and right, upload down and left; they fly
        // to the center after 1000, 1000 and 1200 ms, and the start button is centered at once.
        if (!UiUtils.isFragmentActive(this)) return
        val displayWidth = Resources.getSystem().displayMetrics.widthPixels
        val topPosition = -displayWidth.toFloat()
        val bottomPosition = displayWidth.toFloat()

        introPingCircle.alpha = 1F
        introPingCircle.translationX = bottomPosition
        introPingCircle.translationY = topPosition

        introDownloadCircle.alpha = 1F
        introDownloadCircle.translationX = bottomPosition
        introDownloadCircle.translationY = bottomPosition

        introUploadCircle.alpha = 1F
        introUploadCircle.translationX = topPosition
        introUploadCircle.translationY = bottomPosition

        startButton.x = (screenWidth / 2 - startButton.width / 2).toFloat()
        startButton.y = (screenHeight / 2 - startButton.height / 2).toFloat()

        animateCircleToCenter(introPingCircle, 1000)
        animateCircleToCenter(introDownloadCircle, 1000)
        animateCircleToCenter(introUploadCircle, 1200)
    }

    /**
     * Locks or unlocks navigation for a test: the tabs are toggled through the first child of
     * tabLayout, the drawer icon changes only when drawerEnabled differs from enabled, and the
     * add-more button follows.
     */
    fun setNavigationEnabled(enabled: Boolean) {
        val activity = this.activity
        if (activity != null && activity is MainActivity) {
            val mainActivity = activity
            if (mainActivity.tabLayout != null) {
                val slidingTabStrip =
                    mainActivity.tabLayout!!.getChildAt(0) as LinearLayout?
                if (slidingTabStrip != null) {
                    slidingTabStrip.isEnabled = enabled
                    for (j in 0 until slidingTabStrip.childCount) {
                        val v = slidingTabStrip.getChildAt(j)
                        if (v != null) {
                            v.isClickable = enabled
                            if (enabled) {
                                // Tab colors are the same for every child, so this call repeats
                                // per tab with identical values.
                                mainActivity.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(mainActivity, R.color.cool_grey),
                                    ContextCompat.getColor(mainActivity, R.color.white)
                                )
                            } else {
                                mainActivity.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(
                                        mainActivity,
                                        R.color.disabled_component_during_speedtest
                                    ),
                                    ContextCompat.getColor(mainActivity, R.color.white)
                                )
                            }
                        }
                    }
                }
            }
        }

        val activity1 = this.activity
        if (activity1 != null && activity1 is MainActivity) {
            val mainActivity = activity1
            if (mainActivity.drawerLayout != null) {
                if (mainActivity.drawerEnabled && !enabled || !mainActivity.drawerEnabled && enabled) {
                    mainActivity.drawerEnabled = enabled
                    mainActivity.drawerToggle.setHomeAsUpIndicator(
                        if (enabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp
                    )
                }
            }
            MonsterPrefs.getInstance()
            // The drawer's own enabled state follows only when the swipe menu preference is on.
            if (MonsterPrefs.isSwipeMenuEnabled()) {
                mainActivity.setDrawerEnabled(enabled)
            }
        }
        addMoreButton.isEnabled = enabled
        addMoreButton.isClickable = enabled
    }

    fun setTitle(title: String) {
        // Throws when there is no activity, because the null cast is then forced with !!; a
        // missing action bar just skips the title.
        val appCompatActivity = activity as AppCompatActivity?
        val actionBar = appCompatActivity!!.supportActionBar
        actionBar?.title = title
    }

    /***
     * Show the Monster Ads dialog.
     * Behavior is dependent on which permissions still have to be requested.
     */
    fun showDrataDex() {
        if (startButton.visibility == View.VISIBLE) {
            // The permission dialog appears only when both permissions are needed; if only one is
            // missing, the tip branch runs instead.
            if (needsLocationPermission() && needsPhoneStatePermission()) {
                if (UiUtils.isFragmentActive(this)) {
                    adController!!.showDialog(PermissionDialogListener(this))
                }
            } else {
                MonsterPrefs.getInstance()
                if (!MonsterPrefs.getBoolPref("pref_monster_dialog_run_speedtest")) {
                    MonsterPrefs.getInstance()
                    if (MonsterPrefs.isMonsterEnabled()) {
                        if (UiUtils.isFragmentActive(this)) {
                            if (adController != null) adController!!.showDialog(MonsterTipsSetup(this))
                        }
                    } else {
                        if (adController != null) adController!!.dismiss()
                    }
                }
            }
        } else if (appsRecyclerView.alpha == 1f) {
            MonsterPrefs.getInstance()
            if (!MonsterPrefs.getBoolPref("pref_monster_dialog_apps")) {
                MonsterPrefs.getInstance()
                if (MonsterPrefs.isMonsterEnabled()) {
                    if (UiUtils.isFragmentActive(this)) {
                        // adController is forced here without a null check, unlike the dismiss
                        // path.
                        adController!!.showDialog(PerformanceLegendSetup(this))
                    }
                } else {
                    if (adController != null) adController!!.dismiss()
                }
            }
        } else {
            if (dialogBuilder == null) {
                dialogBuilder = DrataDex(adController)
            }
            dialogBuilder!!.setPrimaryButton(getString(R.string.got_it), null)
        }
    }

    /**
     * Returns true only on API 23 and later when READ_PHONE_STATE is neither granted nor due a
     * rationale, and records that the user was asked; a pending rationale counts as not needing a
     * request.
     */
    fun needsPhoneStatePermission(): Boolean {
        if (deviceSdk.isMarshmallowOrLater) {
            val granted = if (permissionChecker.deviceSdk.isMarshmallowOrLater) {
                permissionChecker.hasPermissions("android.permission.READ_PHONE_STATE") ||
                        PermissionsManager.shouldShowRationale(this, "android.permission.READ_PHONE_STATE")
            } else {
                true
            }
            if (!granted) {
                MonsterPrefs.getInstance()
                MonsterPrefs.getPrefs().edit()
                    .putBoolean(
                        "pref_has_user_been_asked_to_grant_read_phone_state",
                        true
                    )
                    .apply()
                return true
            }
        }
        return false
    }

    /**
     * Same check as needsPhoneStatePermission for ACCESS_FINE_LOCATION, without writing a
     * preference.
     */
    fun needsLocationPermission(): Boolean {
        var needsRequest = false
        if (deviceSdk.isMarshmallowOrLater) {
            val granted = if (permissionChecker.deviceSdk.isMarshmallowOrLater) {
                permissionChecker.hasPermissions("android.permission.ACCESS_FINE_LOCATION") ||
                        PermissionsManager.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION")
            } else {
                true
            }
            if (!granted) {
                needsRequest = true
            }
        }
        return needsRequest
    }

    /***
     * Animates the progress bar to its end over the configured duration.
     */
    inner class ProgressRunnable : Runnable {
        var duration: Long = 0

        override fun run() {
            progressAnimator = ObjectAnimator.ofInt(speedProgressBar, "progress", 1000)
            progressAnimator!!.duration = duration
            progressAnimator!!.interpolator = LinearInterpolator()
            progressAnimator!!.start()
        }
    }

    /***
     * Load the apps on a background thread.
     */
    class AppListLoader(fragment: SpeedTestFragment) :
        AsyncTask<Void, Void, List<Any>>() {
        val fragmentReference: WeakReference<SpeedTestFragment> = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): List<Any> {
            val configurationApps: MutableList<Any> = ArrayList()
            val component = Application.getComponent()

            // The config is loaded on this background thread if it is not ready yet (which builds the
            // results); else the results are built again from the apps chosen since.
            if (!component.ensureLoaded()) component.buildResults()

            // Keeps only entries whose data is a non-null AppConfig.
            @Suppress("UNCHECKED_CAST")
            for (entry in component.validResults) {
                val app: AppConfig? = entry?.data
                if (app != null) configurationApps.add(app)
            }
            // Fewer than 6 apps get one extra plain item appended: 3 apps give 4 items, while 6 or
            // more give no extra.
            if (configurationApps.size < 6) {
                configurationApps.add(Any())
            }
            return configurationApps
        }

        /**
         * Runs on the main thread; if the fragment was collected the list is dropped, and
         * otherwise it goes to whichever adapter the fragment holds at this moment.
         */
        override fun onPostExecute(result: List<Any>) {
            super.onPostExecute(result)

            val reference = fragmentReference.get()
            if (reference != null) {
                reference.appsAdapter.items = result
                reference.appsAdapter.notifyDataSetChanged()
            }
        }
    }

    class AnimationEndListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }

    companion object {
        const val INSTANCE_ID: Int = 0

        /***
         * Shows the connection description and whether it belongs to the results.
         */
        @JvmStatic
        fun showConnectionResult(
            fragment: SpeedTestFragment, context: Context, testOver: Boolean,
            networkState: NetworkUiState?
        ) {
            val description = ConnectionDescriber.describe(context, networkState)
            fragment.connectedToText.alpha = 1F
            fragment.connectionTypeText.alpha = 1F
            fragment.connectionTypeText.text = description
            if (testOver) {
                fragment.connectedToText.setText(R.string.results_text)
            } else {
                fragment.connectedToText.setText(R.string.connected_to_text)
            }
        }

        @JvmStatic
        fun fadeView(alphaTo: Float, duration: Int, delay: Int, view: View) {
            view.animate()
                .alpha(alphaTo)
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong()).start()
        }

        @JvmStatic
        fun fadeOutMeteor(meteor: Meteor) {
            fadeView(0F, 100, 0, meteor)
        }
    }
}
