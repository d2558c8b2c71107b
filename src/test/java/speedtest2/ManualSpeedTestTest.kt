package speedtest2

import android.Manifest
import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.view.View
import app.tasks.JobResultTestListener
import app.tasks.JobResultTestService
import app.types.UseCaseType
import com.raltatia.sdk.data.task.TaskSdkService
import datacollection.EngineTestSupport
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import speedtest.ui.SpeedTestFragment
import testserver.LoopbackHttpServer
import org.json.JSONObject
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import android.os.IBinder

/**
 * The manual speed test from the screen to the engine and back: the engine, started with or
 * without consent, downloads its configuration with the "manual" task; start asks the task service to run that
 * task, its command runs the latency, download and upload jobs against the
 * loopback server, and their results come back through the task-event binder to the screen, which
 * shows them and saves the row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ManualSpeedTestTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long) {
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    /** Runs each command the app sent to the task service, as Android would start the service. */
    private fun runStartedServices() {
        while (true) {
            // Drains the started-service queue: a command started while this one runs is picked up
            // in the next pass.
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(TaskSdkService::class.java, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Keeps each job result the task-event binder relays, by job name, in the order they came.
     * Registered after the screen, it holds the engine once a job has ended (its final result
     * sent) until the test has let the screen draw it.
     */
    private class RecordingListener : JobResultTestListener.Stub() {
        /**
         * Synchronized because the binder calls these methods on threads other than the test's.
         */
        val saved: MutableMap<String, JSONObject> = Collections.synchronizedMap(LinkedHashMap())
        val received: MutableList<String> = Collections.synchronizedList(ArrayList())
        val drawn = LinkedBlockingQueue<CountDownLatch>()
        override fun onStart(task: String) {}
        override fun onFinish(task: String) {}
        override fun onError(task: String, extra: String, appData: String) {}
        override fun onResultReceived(task: String, extra: String, appData: String) {
            received.add(extra)
        }
        override fun onResultSaved(task: String, extra: String, appData: String) {
            // Keyed by job name, so a later result of the same job replaces the earlier one but
            // keeps its place in the order.
            saved[extra] = JSONObject(appData)
            val done = CountDownLatch(1)
            drawn.put(done)
            // Blocks the engine's thread until the test counts the latch down, or for 20 s at
            // most, after which the engine goes on anyway.
            done.await(20, TimeUnit.SECONDS)
        }
        override fun onStatus(task: String, extra: String) {}
    }

    private val recorder = RecordingListener()
    private lateinit var binder: IBinder

    /** The stage and the circles' values the screen showed while a run went on, one line per change. */
    private val trace = mutableListOf<Shown>()

    private data class Shown(val state: testing.TestState, val ping: String, val download: String, val upload: String)

    private fun setUpEngine() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED
            )
        )
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setNetworkOperatorName("Loopback Mobile")
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        SpeedTestDatabase.getInstance(app)!!.openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
        // The screen binds to the task service; the binder it gets is the one the service hands out.
        val bindIntent = Intent(app, TaskSdkService::class.java).setAction(UseCaseType.JOB_RESULT.name)
        // The bind intent carries the JOB_RESULT action, so onBind returns the task-event binder.
        binder = Robolectric.buildService(TaskSdkService::class.java, bindIntent).create().get().onBind(bindIntent)!!
        // From now on, bindService for this component hands out that same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), binder)
    }

    private fun startScreen(): SpeedTestFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedTestFragment>().first()
        for (i in 0 until 200) {
            if (fragment.ratingCalculator != null) break
            idle(50)
        }
        // Registered on each startScreen, after the screen's own listener.
        JobResultTestService.Stub.asInterface(binder).registerListener(recorder)
        return fragment
    }

    /** Clicks [start] and runs the engine until the card opens or the run has ended. */
    private fun run(fragment: SpeedTestFragment, start: View, rounds: Int = 1500) {
        val dao = SpeedTestDatabase.getInstance(app)!!.speedTestDao()
        val saved = dao.getResultsByTime(0).size
        start.performClick()
        idle(1000)
        // The click only queues a command to the task service, and nothing runs until it is
        // started here.
        runStartedServices()
        var started = false
        // The configured latency test alone takes 12 s.
        for (i in 0 until rounds) {
            // Each result the engine sends gets a round of the screen's progress loop.
            val drawn = recorder.drawn.poll()
            // Each result gets 1.1 s of looper time, enough for a round of the screen's progress
            // loop.
            if (drawn != null) idle(1100)
            started = started || fragment.testState != testing.TestState.NOT_STARTED
            val shown = Shown(fragment.testState, fragment.pingCircle.valueText, fragment.downloadCircle.valueText,
                fragment.uploadCircle.valueText)
            // Only changes are kept, so the trace has one line per shown state.
            if (trace.lastOrNull() != shown) trace.add(shown)
            // Releases the engine only after the screen's values have been taken.
            drawn?.countDown()
            // The card of this run is up once its row is saved (the last card's button may still be on).
            if (fragment.shareButton.isEnabled && dao.getResultsByTime(0).size > saved &&
                !network.NetworkChecker.isSavingResult() || started && fragment.testState == testing.TestState.NOT_STARTED) break
            Thread.sleep(10)
            idle(50)
        }
    }

    /**
     * Throws if a circle's text is not a number.
     */
    private fun zero(shown: String) = shown.toDouble() == 0.0

    @Test
    fun startRunsTheManualTaskAndTheScreenShowsItsResults() {
        setUpEngine()
        // The server stops when this block ends, and the later run relies on that.
        val fragment = LoopbackHttpServer().use { server ->
            // The "manual" task comes from the configuration the engine downloads at its start.
            EngineTestSupport.engineConfigServer(server.url()).use { configServer ->
                EngineTestSupport.startWithConsent(app, configServer, "manual")
            }
            val fragment = startScreen()
            // The phone reports its service state, and the caption names the connection.
            shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setServiceState(ServiceState())
            idle(100)
            val caption = fragment.connectionTypeText.text.toString()
            run(fragment, fragment.startButton)
            // The card names the network the test ran on, as the caption did before it.
            assertEquals("Mobile: Loopback Mobile | 4G", caption)
            assertEquals(caption, fragment.connectionTypeText.text.toString())
            assertTrue(fragment.shareButton.isEnabled)
            // A second run from the card adds its row.
            trace.clear()
            run(fragment, fragment.startAgainButton)
            fragment
        }

        assertTrue(fragment.shareButton.isEnabled)
        val rows = SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0)
        assertEquals(2, rows.size)
        // The row holds what the engine's jobs measured, as the binder relayed it.
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), recorder.saved.keys.toList())
        val last = rows.maxByOrNull { it.id }!!
        assertEquals(listOf(NetworkCapabilities.TRANSPORT_CELLULAR, TelephonyManager.NETWORK_TYPE_LTE), listOf(last.connectionType, last.networkType))
        assertEquals(recorder.saved["LATENCY"]!!.getLong("latency_min_median"), last.latency)
        // The row holds the download speed rounded to a whole number.
        assertEquals(Math.round(recorder.saved["DOWNLOAD_SPEED"]!!.getDouble("THROUGHPUT_DOWNLOAD_SPEED")), last.downloadSpeed)
        assertEquals(recorder.saved["UPLOAD_SPEED"]!!.getLong("upload_speed"), last.uploadSpeed)
        // The download job's progress came before its result.
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), recorder.received.takeLast(4))
        // Each circle showed its value while the test was still running, as the card shows it (the
        // upload ends with the run).
        val card = trace.last()
        assertEquals(testing.TestState.UPLOAD_FINISHED, card.state)
        assertTrue(trace.toString(), !zero(card.download) && !zero(card.upload))
        assertTrue(trace.toString(), trace.any { it.state == testing.TestState.PING_RUNNING && it.ping == card.ping && zero(it.download) })
        assertTrue(trace.toString(), trace.any { it.state == testing.TestState.DOWNLOAD_RUNNING && it.download == card.download && zero(it.upload) })

        // With the server stopped, the next run ends instead of hanging: the jobs report the lost
        // pings and the failed connections (after their retries), and the card shows the zeros.
        recorder.saved.clear()
        // More rounds than the default, because the failed connections are retried before the jobs
        // end.
        run(fragment, fragment.startAgainButton, 6000)
        assertTrue(fragment.shareButton.isEnabled)
        assertEquals(0, recorder.saved["LATENCY"]!!.getJSONArray("latency_items").length())
        assertEquals(throughput.ErrorCode.REMOTE_CONNECTION_FAILURE.value,
            recorder.saved["DOWNLOAD_SPEED"]!!.getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS"))
        assertEquals(0L, SpeedTestDatabase.getInstance(app)!!.speedTestDao().getLatestTest().downloadSpeed)
    }

    @Test
    fun withoutConsentTheUsersOwnTestRunsAndNothingRunsInTheBackground() {
        setUpEngine()
        LoopbackHttpServer().use { server ->
            EngineTestSupport.engineConfigServer(server.url()).use { configServer ->
                EngineTestSupport.startWithConsent(app, configServer, "manual", agreed = false)
            }
            val fragment = startScreen()
            run(fragment, fragment.startButton)
            assertTrue(fragment.shareButton.isEnabled)
        }

        // single() fails unless this run saved exactly one row.
        val row = SpeedTestDatabase.getInstance(app)!!.speedTestDao().getResultsByTime(0).single()
        assertEquals(recorder.saved["UPLOAD_SPEED"]!!.getLong("upload_speed"), row.uploadSpeed)
        // Neither the collection task nor the sending of results has an alarm or a job.
        assertEquals(emptyList<Any>(), shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms)
        assertEquals(emptyList<Any>(), (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs)
    }
}
