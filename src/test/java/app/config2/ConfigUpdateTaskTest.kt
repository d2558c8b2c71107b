/*
 * Runs the config pipeline inside a Robolectric application with a fresh Koin graph for each test.
 * startGraph builds the speed-test, storage and job modules and grants consent; stopGraph closes
 * the loopback server and tears the graph down. One test fetches the config over HTTP and checks
 * the stored tasks. Two others pass inline JSON straight to ConfigUpdateTask and drive broadcasts
 * and alarms to see which trigger starts which task. Task starts are observed through latches that
 * a listener counts down.
 */
package app.config2

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.PowerManager
import app.config.MeasurementConfig
import app.jobs.JobFactory
import app.jobs.JobTestSupport
import app.tasks.ConfiguredTaskScheduler
import measurement.SpeedTestModule
import net.alletec.Downloader
import net.alletec.NetworkFactory
import net.alletec.RequestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import storage.StorageModule
import testserver.LoopbackConfigServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A configuration fetched from the config server and applied through [ConfigUpdateTask]: its tasks,
 * with their jobs and triggers, end up in the configured task scheduler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigUpdateTaskTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LoopbackConfigServer

    @Before
    fun startGraph() {
        // Clears any graph a previous test left behind, since startKoin throws when a graph is
        // already running.
        stopKoin()
        server = LoopbackConfigServer()
        server.trustInThisProcess()
        // The job factory's own graph lines belong to the jobs; here it is built as the job tests build it.
        val jobs = module {
            single<JobFactory> {
                // The jobs point at a loopback address. These tests check task structure and start
                // events, not what the jobs return.
                JobTestSupport.jobFactory(context, MeasurementConfig.DefaultConfigFactory.create(), "http://127.0.0.1:9")
            }
        }
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create(), jobs)
        }
        // Consent is granted after the graph starts and before any config is applied.
        datacollection.EngineTestSupport.setConsent(context, true)
    }

    @After
    fun stopGraph() {
        server.close()
        stopKoin()
    }

    /**
     * Downloads the served config through the graph's downloader and returns the body as UTF-8
     * text.
     */
    private fun fetchConfig(): String {
        var result: RequestResult? = null
        val downloader = koin.bridge.ServiceLocator.get<NetworkFactory>(NetworkFactory::class.java).createDownloader()
        downloader.setCallback(object : Downloader.DownloadListener {
            override fun onResult(result0: RequestResult) {
                // The listener only stores the result. download must call onResult before it
                // returns, because the result is read right after.
                result = result0
            }

            override fun onProgress(totalBytesDownloaded: Int) {}
        })
        downloader.download(server.configUrl(), HashMap(), 0)
        // A failure result, or no result at all, makes this cast throw and fails the test.
        return (result as RequestResult.Success).data.toString(Charsets.UTF_8)
    }

    @Test
    fun aFetchedConfigPutsItsTasksInTheScheduler() {
        server.serveEngineConfig("http://127.0.0.1:9", "http://127.0.0.1:9/video")

        // The fetched text enters through onConfigReceived, the same entry point the other tests
        // call with inline JSON.
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(fetchConfig())

        val tasks = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks()
        // containsAll lets the config bring more tasks than these two.
        assertTrue(tasks.map { it.name }.containsAll(listOf("manual", "send_results")))
        val manual = tasks.first { it.name == "manual" }
        // Job order must match exactly: latency first, then download, then upload.
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), manual.jobs.map { it.jobName() })
        // The manual task's data endpoint must equal the results URL that the server's config
        // carries.
        assertEquals(server.resultsUrl(), manual.dataEndpoint)
    }

    /**
     * Replaces the task's listener with one that counts the latch down when the task starts and
     * ignores every other event. It must be installed before the trigger fires, or the start is
     * missed.
     */
    private fun started(task: Task): CountDownLatch {
        val latch = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) { latch.countDown() }
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) {}
        }
        return latch
    }

    private fun setCharging(charging: Boolean) {
        // Publishes a sticky battery-changed broadcast with a charging or discharging status, so
        // later reads of the battery state see it.
        val status = if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status))
    }

    /**
     * Asserts that an alarm is scheduled, fires the earliest one, and idles the main looper so the
     * work it posts runs.
     */
    private fun fireNextAlarm() {
        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarmManager.peekNextScheduledAlarm()
        assertNotNull(alarm)
        alarmManager.fireAlarm(alarm!!)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aTaskOnScreenOnRunsWhenTheScreenTurnsOnAndOneOnPowerWhenPowerConnects() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The screen starts off and power starts disconnected, so neither trigger condition holds
        // when the config is applied.
        shadowOf(powerManager).setIsInteractive(false)
        setCharging(false)
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(
            """{"tasks": [{"name": "on_screen", "jobs": ["PUBLIC_IP"], "execution_triggers": ["SCREEN_ON"]},
                {"name": "on_power", "jobs": ["PUBLIC_IP"], "execution_triggers": ["POWER_CONNECTED"]}]}"""
        )
        val tasks = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks()
        val screenStarted = started(tasks.first { it.name == "on_screen" })
        val powerStarted = started(tasks.first { it.name == "on_power" })
        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Applying the config must not schedule any alarm while neither trigger has fired.
        assertNull(alarmManager.peekNextScheduledAlarm())

        // The screen is marked interactive before SCREEN_ON is sent, so the power manager's state
        // agrees with the event.
        shadowOf(powerManager).setIsInteractive(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Idling delivers the broadcast to its receivers; fireNextAlarm then fires the alarm they
        // scheduled.
        ShadowLooper.idleMainLooper()
        fireNextAlarm()
        assertTrue(screenStarted.await(5, TimeUnit.SECONDS))
        // A short 200 ms wait shows that the power task did not start on the screen event.
        assertFalse(powerStarted.await(200, TimeUnit.MILLISECONDS))

        // Charging is set before POWER_CONNECTED is sent, just as the screen state was set before
        // its event.
        setCharging(true)
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
        fireNextAlarm()
        assertTrue(powerStarted.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aTaskOnBatteryLowRunsWhenTheBatteryRunsLowAndOneOnShutdownWhenTheDeviceShutsDown() {
        // Publishes a sticky battery level of 10 on a scale of 100 before the config is applied.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100))
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(
            """{"tasks": [{"name": "on_low", "jobs": ["PUBLIC_IP"], "execution_triggers": ["BATTERY_LOW"]},
                {"name": "on_shutdown", "jobs": ["PUBLIC_IP"], "execution_triggers": ["DEVICE_SHUTDOWN"]}]}"""
        )
        val tasks = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks()
        val lowStarted = started(tasks.first { it.name == "on_low" })
        val shutdownStarted = started(tasks.first { it.name == "on_shutdown" })

        // Battery-low should start only on_low; the 200 ms wait below shows on_shutdown stayed
        // idle.
        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        ShadowLooper.idleMainLooper()
        fireNextAlarm()
        assertTrue(lowStarted.await(5, TimeUnit.SECONDS))
        assertFalse(shutdownStarted.await(200, TimeUnit.MILLISECONDS))

        // The shutdown broadcast then schedules and starts the remaining task.
        context.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        ShadowLooper.idleMainLooper()
        fireNextAlarm()
        assertTrue(shutdownStarted.await(5, TimeUnit.SECONDS))
    }
}
