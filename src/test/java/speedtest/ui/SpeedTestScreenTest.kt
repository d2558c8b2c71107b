/*
 * Hosts the speed-test tab in MainActivity with a recording ResultSource bound through Koin in
 * place of the engine, and fakes telephony, connectivity and Wi-Fi state through Robolectric
 * shadows. run clicks a start button, feeds PING_RUNNING, DOWNLOAD_RUNNING, UPLOAD_RUNNING,
 * UPLOAD_FINISHED and COMPLETED through the callback the screen registered, and waits until the
 * card is up and the row is saved. The tests cover the connection caption, the card's values and
 * buttons, engine errors, the saving guard, the data-usage and permission dialogs, sharing, the
 * rocket circles and the chosen apps' ratings. idle interleaves looper time with real sleeps
 * because saving happens on a background thread.
 */
package speedtest.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import network.NetworkChecker
import results.SpeedTestResult
import configmodel.RocketConfig
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import performance.rating.AppConfig
import speedtest.TestTypeBase
import ui.MonsterPrefs
import app.storage.entity.AppChoice
import speedtest2.ResultSource
import speedtest2.SpeedTestState2
import java.time.Duration

/**
 * The speed-test tab as MainActivity hosts it: the connection caption, a run driven through the
 * screen's result callback, and the result card's buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpeedTestScreenTest {

    /** Takes the engine's place: keeps the callback the screen registers and counts the starts. */
    class RecordingSource : ResultSource {
        /**
         * Keeps the last non-null callback, so a later setListener(null) leaves it in place for
         * the test to keep driving.
         */
        var callback: ResultCallbackHandler? = null
        /**
         * Counts start calls; tests compare it with the number of runs the screen should have
         * begun.
         */
        var starts = 0
        override fun bind(context: Context?) {}
        override fun unbind(context: Context?) {}
        override fun start() {
            starts++
        }
        override fun setListener(cb: ResultCallbackHandler?) {
            if (cb != null) callback = cb
        }
    }

    /**
     * This one instance is put into Koin in setUp, so the screen's ResultSource is the recorder
     * the tests read.
     */
    private val source = RecordingSource()
    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Before
    fun setUp() {
        // Loading the module before the activity is built means the screen resolves this recorder
        // when it asks for a ResultSource.
        loadKoinModules(module { single<ResultSource> { source } })
        // With these permissions granted, start does not detour to the permission dialog.
        // startWithoutPermissionsAsksForThemFirst denies some of them again.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        SpeedTestDatabase.getInstance(app)!!.openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
        // Operator name and LTE data type produce the caption "Mobile: Loopback Mobile | 4G".
        shadowOf(tm).setNetworkOperatorName("Loopback Mobile")
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED
            )
        )
    }

    @After
    fun clearErrorFlags() {
        // The error flags are fields on the enum constants, so they outlive a test in the same
        // JVM; engineErrorEndsTheRunOnTheScreen sets one.
        SpeedTestState2.values().forEach { it.error = false }
    }

    /**
     * Runs ms / 50 rounds of 50 ms looper time plus a 2 ms real sleep. For example, idle(1500)
     * makes 30 rounds, while a value below 50 makes none.
     */
    private fun idle(ms: Long) {
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    /**
     * Waits up to 200 rounds of idle(50) for ratingCalculator to be set. It returns the fragment
     * even if that wait ran out.
     */
    private fun startScreen(): SpeedTestFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        // first() throws if MainActivity has not added a SpeedTestFragment.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedTestFragment>().first()
        for (i in 0 until 200) {
            if (fragment.ratingCalculator != null) break
            idle(50)
        }
        return fragment
    }

    /**
     * Builds the snapshot the engine would report. Speeds are passed unscaled, and the screen
     * divides them by 1000 for the circles.
     */
    private fun measured(latency: Long, download: Double, upload: Double) = TestTypeBase().apply {
        startTime = System.currentTimeMillis()
        connectionType = 0
        networkType = TelephonyManager.NETWORK_TYPE_LTE
        this.latency = latency
        downloadSpeed = download
        uploadSpeed = upload
        carrier = "Loopback Mobile"
    }

    /** Runs a test through the screen as the engine reports it: each state, then the finish. */
    private fun run(fragment: SpeedTestFragment, start: View, latency: Long, download: Double, upload: Double) {
        val dao = SpeedTestDatabase.getInstance(app)!!.speedTestDao()
        // The row count before the click lets the wait loop spot the row this run adds.
        val saved = dao.getResultsByTime(0).size
        start.performClick()
        idle(1000)
        // The callback exists only once the screen has registered it with the source, so the !!
        // fails if the click did not reach the source.
        val callback = source.callback!!
        callback.onStateChanged(SpeedTestState2.PING_RUNNING, measured(latency, 0.0, 0.0))
        idle(1500)
        // Latency shows unscaled, while download and upload show divided by 1000: 45678.0 becomes
        // 45.678.
        assertEquals(latency.toFloat(), fragment.pingCircle.currentValue, 0.01f)
        callback.onStateChanged(SpeedTestState2.DOWNLOAD_RUNNING, measured(latency, download, 0.0))
        idle(1500)
        assertEquals((download / 1000).toFloat(), fragment.downloadCircle.currentValue, 0.01f)
        callback.onStateChanged(SpeedTestState2.UPLOAD_RUNNING, measured(latency, download, upload))
        idle(1500)
        assertEquals((upload / 1000).toFloat(), fragment.uploadCircle.currentValue, 0.01f)
        // UPLOAD_FINISHED and COMPLETED arrive back to back with no idle between them, as the end
        // of an engine run.
        callback.onStateChanged(SpeedTestState2.UPLOAD_FINISHED, measured(latency, download, upload))
        callback.onStateChanged(SpeedTestState2.COMPLETED, measured(latency, download, upload))
        // The result is saved on a background thread; the card opens when it is in (the saving
        // flag drops once the card has the new result).
        for (i in 0 until 3000) {
            // All three conditions are needed, because an earlier card may leave the share button
            // enabled. The loop gives up after 3000 rounds.
            if (fragment.shareButton.isEnabled && dao.getResultsByTime(0).size > saved &&
                !network.NetworkChecker.isSavingResult()) break
            Thread.sleep(10)
            idle(50)
        }
    }

    @Test
    fun captionNamesTheConnectionAndFollowsIt() {
        val fragment = startScreen()

        // An empty ServiceState carries no NR registration, so the caption takes 4G from the LTE
        // data type.
        shadowOf(tm).setServiceState(ServiceState())
        idle(100)
        assertEquals("Mobile: Loopback Mobile | 4G", fragment.connectionTypeText.text.toString())

        // An LTE registration with NR_STATE_CONNECTED is LTE with a 5G NR link attached, which
        // switches the caption to 5G.
        val nr = NetworkRegistrationInfo.Builder()
            .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
            .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
            .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE)
            .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
            .build()
        nr.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED)
        shadowOf(tm).setServiceState(ServiceState().apply { addNetworkRegistrationInfo(nr) })
        idle(100)
        assertEquals("Mobile: Loopback Mobile | 5G", fragment.connectionTypeText.text.toString())

        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        // Switching to Wi-Fi takes both the active NetworkInfo and a Network registered with it,
        // so the capabilities callback below has something to name.
        shadowOf(cm).setActiveNetworkInfo(wifi)
        val network = ShadowNetwork.newInstance(7)
        shadowOf(cm).addNetwork(network, wifi)
        val wifiInfo = ShadowWifiInfo.newInstance()
        // Android reports SSIDs in quotes; the caption shows them stripped, as "home".
        shadowOf(wifiInfo).setSSID("\"home\"")
        shadowOf(wm).setConnectionInfo(wifiInfo)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Delivers the Wi-Fi transport to every network callback the screen registered, as the
        // system does on a change of transport.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
        idle(100)

        assertEquals("Wi-Fi: home", fragment.connectionTypeText.text.toString())
    }

    @Test
    fun runShowsTheValuesOnTheCardAndSavesTheResult() {
        val fragment = startScreen()

        run(fragment, fragment.startButton, 23, 45678.0, 12345.0)

        assertEquals(1, source.starts)
        assertEquals(View.VISIBLE, fragment.cardLayout.visibility)
        assertTrue(fragment.shareButton.isEnabled)
        assertTrue(fragment.startAgainButton.isEnabled)
        // 45678 / 1000 = 45.678, shown to one decimal as "45.7".
        assertEquals("45.7", fragment.downloadCircle.valueText)
        assertEquals(app.getString(R.string.results_text), fragment.connectedToText.text.toString())
        assertEquals("Mobile: Loopback Mobile | 4G", fragment.connectionTypeText.text.toString())
        val rows = SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0)
        assertEquals(1, rows.size)
        // The row keeps the values the engine reported, stored as longs.
        assertEquals(23L, rows[0].latency)
        assertEquals(45678L, rows[0].downloadSpeed)
        assertEquals(12345L, rows[0].uploadSpeed)
    }

    @Test
    fun engineErrorEndsTheRunOnTheScreen() {
        val fragment = startScreen()
        fragment.startButton.performClick()
        idle(1000)
        source.callback!!.onStateChanged(SpeedTestState2.PING_RUNNING, measured(23, 0.0, 0.0))
        idle(200)

        // The engine flags the stage it stopped in.
        SpeedTestState2.DOWNLOAD_RUNNING.error = true
        // With DOWNLOAD_RUNNING flagged as an error, the screen returns to NOT_STARTED with its
        // start button visible and saves nothing.
        source.callback!!.onStateChanged(SpeedTestState2.DOWNLOAD_RUNNING, measured(23, 0.0, 0.0))
        idle(1500)

        assertEquals(testing.TestState.NOT_STARTED, fragment.testState)
        assertEquals(View.VISIBLE, fragment.startButton.visibility)
        assertTrue(SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0).isEmpty())

        // The next run passes the stage where the last one failed.
        run(fragment, fragment.startButton, 23, 45678.0, 12345.0)
        assertEquals(1, SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0).size)
    }

    @Test
    fun cardButtonsTestAgainCloseAndRefresh() {
        val fragment = startScreen()
        run(fragment, fragment.startButton, 23, 45678.0, 12345.0)

        // A run from the card's start-again button starts the source again and adds a second row.
        run(fragment, fragment.startAgainButton, 31, 30000.0, 9000.0)
        assertEquals(2, source.starts)
        assertEquals(2, SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0).size)

        // Closing the card brings back the start button and disables the close control.
        fragment.closeCardLayout.performClick()
        idle(1500)
        assertEquals(View.VISIBLE, fragment.startButton.visibility)
        assertFalse(fragment.closeCardLayout.isEnabled)

        // Refresh starts a third run straight from the screen.
        fragment.requireView().findViewById<View>(R.id.btnRefreshTest).performClick()
        idle(1000)
        assertEquals(3, source.starts)
    }

    @Test
    fun testAgainWaitsWhileTheResultIsBeingSaved() {
        val fragment = startScreen()
        run(fragment, fragment.startButton, 23, 45678.0, 12345.0)
        // The saving flag is shared state, so the finally resets it even if the click throws and
        // later tests are not blocked.
        NetworkChecker.setSavingResult(true)
        try {
            fragment.startAgainButton.performClick()
            idle(1000)
        } finally {
            NetworkChecker.setSavingResult(false)
        }
        // While saving, start-again starts nothing and instead shows the saving toast and the
        // loading button.
        assertEquals(1, source.starts)
        assertEquals(app.getString(R.string.saving_result), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, fragment.loadingButton.visibility)
    }

    @Test
    fun dataUsageWarningAfterFiveMobileTestsInAnHour() {
        val dao = SpeedTestDatabase.getInstance(app)!!.speedTestDao()
        val now = System.currentTimeMillis()
        // Five rows at now, then 1 to 4 minutes earlier, all fall within the last hour.
        repeat(5) { i -> dao.insert(SpeedTestResult().apply { time = now - i * 60_000L }) }
        // A returning user: the helper's start-up tips were seen, so no tip is on screen.
        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome")
        MonsterPrefs.markPrefSet("pref_monster_dialog_run_speedtest")
        val fragment = startScreen()

        fragment.startButton.performClick()
        idle(1000)
        // The data-usage dialog holds the run back, so nothing has started yet.
        assertEquals(0, source.starts)
        val dialog = fragment.dialogBuilder!!
        val box = dialog.dialogView.findViewById<CheckBox>(R.id.cbDontShowAgain)
        assertEquals(app.getString(R.string.data_usage_title), dialog.titleView.text.toString())
        // Ticking the box before leaving through the secondary button stores the preference
        // checked below, so a later screen starts without the dialog.
        box.isChecked = true
        // The link to the system's data-usage screen, offered on the dialog.
        assertEquals(View.VISIBLE, dialog.secondaryButton.visibility)
        assertEquals(app.getString(R.string.data_usage_button_secondary), dialog.secondaryButton.text.toString())
        dialog.secondaryButton.performClick()

        val settings = shadowOf(fragment.requireActivity()).nextStartedActivity
        // The $ is escaped because a Kotlin string would otherwise read it as a template.
        assertEquals("com.android.settings.Settings\$DataUsageSummaryActivity", settings.component!!.className)
        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_data_usage"))

        // A fresh activity reads the stored preference, so this click starts the run directly.
        val again = startScreen()
        again.startButton.performClick()
        idle(1000)
        assertEquals(1, source.starts)
    }

    /**
     * NATIVE graphics mode makes the card really render, so the shared PNG decodes to a non-empty
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareDrawsTheCardAndOffersIt() {
        // The phone reports its service state to the screen as it starts listening.
        shadowOf(tm).setServiceState(ServiceState())
        val fragment = startScreen()
        run(fragment, fragment.startButton, 23, 45678.0, 12345.0)

        fragment.shareButton.performClick()
        idle(500)

        val header = fragment.requireActivity().findViewById<android.widget.TextView>(R.id.share_header_text)
        assertEquals("Network: Loopback Mobile", header.text.toString())
        val chooser = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        @Suppress("DEPRECATION")
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is found in cacheDir/share under the URI's last path segment, the folder this
        // test expects the share provider to serve.
        assertEquals(app.packageName + ".share", uri.authority)
        val file = java.io.File(java.io.File(app.cacheDir, "share"), uri.lastPathSegment!!)
        val image = file.readBytes()
        val card = BitmapFactory.decodeByteArray(image, 0, image.size)
        assertTrue(card.width > 0 && card.height > 0)
        // mkdirs creates the folder if needed, and the PNG is kept under target/screenshots for
        // viewing after the run.
        java.io.File("target/screenshots").mkdirs()
        java.io.File("target/screenshots/share_card.png").writeBytes(image)
    }

    @Test
    fun startWithoutPermissionsAsksForThemFirst() {
        // Location and phone-state permissions are denied, while network and Wi-Fi state stay
        // granted from setUp.
        shadowOf(app).denyPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        )
        // A returning user: the helper's start-up tips were seen, so no tip is on screen.
        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome")
        MonsterPrefs.markPrefSet("pref_monster_dialog_run_speedtest")
        val fragment = startScreen()

        fragment.startButton.performClick()
        idle(1000)
        assertEquals(0, source.starts)
        val dialog = fragment.dialogBuilder!!
        assertEquals(app.getString(R.string.speed_test_dialog_button_text), dialog.titleView.text.toString())

        // The primary button only requests the permissions; no grant is delivered, so starts stays
        // 0.
        dialog.primaryButton.performClick()
        val request = shadowOf(fragment.requireActivity()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertEquals(0, source.starts)
    }

    @Test
    fun rocketSpeedShowsTheRocketCircles() {
        val saved = AppConfig.settings
        // AppConfig.settings is static and shared, so it is swapped here and restored in the
        // finally.
        AppConfig.settings = RocketConfig(true, 300000L, 150000L, 30L)
        try {
            val fragment = startScreen()
            run(fragment, fragment.startButton, 12, 400000.0, 200000.0)

            assertEquals(View.VISIBLE, fragment.rocketLayout.visibility)
            val rocketDownload = fragment.rocketLayout.findViewById<Circle>(R.id.circleDownload)
            // 400000 / 1000 gives the rocket download circle's "400".
            assertEquals("400", rocketDownload.valueText)
            assertEquals(app.getString(R.string.download), rocketDownload.label)
        } finally {
            AppConfig.settings = saved
        }
    }

    /**
     * Measuring and laying out the list at an exact 1080 by 2000 makes RecyclerView bind its rows
     * under Robolectric. Only rows that fit are returned.
     */
    private fun appRows(fragment: SpeedTestFragment): List<View> {
        val list = fragment.appsRecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * If a row has no tvName, the null text turns into the string "null", which matches no app
     * name.
     */
    private fun name(row: View) = row.findViewById<android.widget.TextView>(R.id.tvName)?.text.toString()

    /**
     * first() throws if no laid-out row carries that name.
     */
    private fun appRow(fragment: SpeedTestFragment, name: String): View = appRows(fragment).first { name(it) == name }

    private fun rating(row: View) = row.findViewById<android.widget.TextView>(R.id.tvAppRating).text.toString()

    @Test
    fun appsChosenOnTheChooserReplaceTheCardsApps() {
        val choices = SpeedTestDatabase.getInstance(app)!!.appChoiceDao()
        choices.deleteAll()
        choices.insert(AppChoice("Youtube", 0))
        val fragment = startScreen()
        run(fragment, fragment.startButton, 20, 60000.0, 20000.0)
        assertTrue(appRows(fragment).any { name(it) == "Youtube" })

        fragment.addMoreButton.performClick()
        // The chooser is started for a result. Clearing and refilling the choices table stands in
        // for what the chooser saves before returning.
        val chooser = shadowOf(fragment.requireActivity()).nextStartedActivityForResult
        // What the chooser saves when Spotify takes Youtube's place; back returns to the card.
        choices.deleteAll()
        choices.insert(AppChoice("Spotify", 0))
        // Delivering result code 1 with an empty intent makes the card reload the choices, so
        // Spotify replaces Youtube.
        shadowOf(fragment.requireActivity()).receiveResult(chooser.intent, 1, Intent())
        idle(1000)
        val names = appRows(fragment).map { name(it) }
        assertTrue(names.toString(), "Spotify" in names && "Youtube" !in names)
    }

    @Test
    fun cardRatesTheChosenAppsAndOpensTheirPerformanceScreen() {
        val choices = SpeedTestDatabase.getInstance(app)!!.appChoiceDao()
        choices.deleteAll()
        choices.insert(AppChoice("Youtube", 0))
        choices.insert(AppChoice("Netflix", 1))
        val fragment = startScreen()

        // The same Netflix row is rated twice: 300 ms with 1500 and 1100 gives poor, and 20 ms
        // with 60000 and 20000 gives awesome.
        run(fragment, fragment.startButton, 300, 1500.0, 1100.0)
        val slow = rating(appRow(fragment, "Netflix"))
        run(fragment, fragment.startAgainButton, 20, 60000.0, 20000.0)
        val fast = rating(appRow(fragment, "Netflix"))
        assertEquals(app.getString(R.string.result_poor), slow)
        assertEquals(app.getString(R.string.result_awesome), fast)
        assertEquals(app.getString(R.string.result_awesome), rating(appRow(fragment, "Youtube")))

        appRow(fragment, "Netflix").performClick()
        val open = shadowOf(fragment.requireActivity()).nextStartedActivity
        // The default of -1 stays if the intent carries no item number, and it would then fail the
        // currentItem check.
        val item = open.getIntExtra("extra_item_nr", -1)
        val performance = Robolectric.buildActivity(
            meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity::class.java, open
        ).setup().get()
        idle(100)
        // The screen opens on the app tapped and pages through the chosen apps.
        fun page() = (performance.performanceList[performance.viewPager.currentItem] as results.AppResult).data.appName
        assertEquals(2, performance.viewPager.adapter!!.count)
        assertEquals(item, performance.viewPager.currentItem)
        assertEquals("Netflix", page())
        // With two pages, 1 - item flips between 0 and 1, so this shows the other chosen app.
        performance.viewPager.currentItem = 1 - item
        idle(100)
        assertEquals("Youtube", page())
    }
}
