package app.jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.config.MeasurementConfig
import app.config.TestConfig
import app.config.TestServer
import app.config2.Task
import app.convert2.LatencyResultMapper
import app.crash.CrashReporter
import app.device.ConnectivityStatus
import app.device.TriggerDataStore
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.net.IpV4Obfuscator
import app.net.IpV6Obfuscator
import app.permissions.PermissionChecker
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import app.telephony.NetworkStateMonitor
import app.wifi.WifiStatus
import common.JobIdFactory
import connection.ConnectionSwitcherFactory
import net.alletec.ThreadTrafficTagger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.LatencyResultItem
import scheduler.converters.LatencyResultItemMapper
import speedtest.SpeedTestConfigMapper
import task.stats.DateTimeRepository
import telephony.TelephonyFactory
import testserver.LoopbackHttpServer
import tests.TestFactory
import threading.Tracker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The latency job, run in a task, times requests to the loopback server and maps the latency it measured. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LatencyJobTest {

    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    @Test
    fun latencyJobTimesTheServerAndMapsTheMedian() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val permissions = PermissionChecker(app)
        val networkState = ConnectivityStatus(DeviceSdk(0), app.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            cm, NetworkStateMonitor(cm, permissions), permissions, IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus { override fun ssid() = "home" })
        val telephonyFactory = TelephonyFactory(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        val defaults = MeasurementConfig.DefaultConfigFactory.create()
        val config = defaults.copy(speedTestConfig = defaults.speedTestConfig.copy(latencyPacketCount = 3, latencyIntervalMs = 10))
        val dateTimeRepository = DateTimeRepository()
        val shared = TriggerDataStore()
        val results = ArrayList<Any?>()
        val finished = CountDownLatch(1)

        LoopbackHttpServer().use { server ->
            val testConfig = TestConfig(0, 0, 0, 0, 0, 0, "", emptyList(), emptyList(),
                listOf(TestServer(server.url() + "/ip", "loopback")))
            val job = LatencyJob(app, TestFactory(ThreadTrafficTagger(DeviceSdk()), Tracker()), networkState,
                telephonyFactory, SpeedTestConfigMapper { testConfig }, LatencyResultItemMapper(), shared,
                dateTimeRepository, ConnectionSwitcherFactory(networkState, telephonyFactory), crashReporter,
                { config }, JobIdFactory())
            val task = Task(12L, "manual", "http://127.0.0.1/results",
                TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), listOf(job))
            task.listener = object : Task.Listener {
                override fun onTaskStarted(taskName: String, task: Task) {}
                override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
                override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                override fun onTaskFinished(task: Task) { finished.countDown() }
            }
            ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository).scheduleTask(task, false)
            assertTrue(finished.await(30, TimeUnit.SECONDS))
            val json = LatencyResultMapper().map(results.single() as LatencyResultItem)
            assertEquals("LATENCY", json.getString("job_type"))
            assertTrue(json.getLong("latency_min_median") >= 0)
            assertEquals(server.url() + "/ip", json.getJSONArray("latency_items").getJSONObject(0).getString("server"))
            assertNotNull(shared.getLatencyResults(12L)?.single())
        }
    }
}
