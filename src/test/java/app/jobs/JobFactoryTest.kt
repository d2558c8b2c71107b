package app.jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.config.MeasurementConfig
import app.config.TestConfig
import app.config.TestServer
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputTestConfig
import app.config.ThroughputUploadTestConfig
import app.config2.Task
import app.convert2.DownloadResultMapper
import app.convert2.LatencyResultMapper
import app.convert2.UploadResult
import app.crash.CrashReporter
import app.device.ConnectivityStatus
import app.device.TriggerDataStore
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.measurement.TestSize
import app.net.IpV4Obfuscator
import app.net.IpV6Obfuscator
import app.permissions.PermissionChecker
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import app.telephony.NetworkStateMonitor
import app.wifi.WifiStatus
import common.JobIdFactory
import ip.DeviceIpRepository
import job.JobResult
import net.alletec.ThreadTrafficTagger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.LatencyResultItem
import results.ThroughputSummary
import results.UploadSpeedTest
import task.stats.DateTimeRepository
import testserver.LoopbackHttpServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The manual speed test's task: the factory makes its latency, download and upload jobs, they run
 * against the loopback server and their results read back through the speed test's mappers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JobFactoryTest {

    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    @Test
    fun manualTaskRunsLatencyDownloadAndUpload() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val permissions = PermissionChecker(app)
        val networkState = ConnectivityStatus(DeviceSdk(0), app.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            cm, NetworkStateMonitor(cm, permissions), permissions, IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus { override fun ssid() = "home" })
        val dateTimeRepository = DateTimeRepository()
        val results = LinkedHashMap<String, Any?>()
        val finished = CountDownLatch(1)

        LoopbackHttpServer().use { server ->
            val defaults = MeasurementConfig.DefaultConfigFactory.create()
            val config = defaults.copy(
                speedTestConfig = defaults.speedTestConfig.copy(latencyPacketCount = 2, latencyIntervalMs = 10),
                throughputTestConfig = ThroughputTestConfig(
                    arrayListOf(ThroughputDownloadTestConfig(server.url(), 10_000L, 0L, TestSize.MICRO_TEST, 100)),
                    arrayListOf(ThroughputUploadTestConfig(server.url() + "/upload", "POST", 2_000L, 0, 0L, TestSize.MICRO_TEST, 100))
                )
            )
            val testConfig = TestConfig(0, 0, 0, 0, 0, 0, "", emptyList(), emptyList(),
                listOf(TestServer(server.url() + "/ip", "loopback")))
            val threadTagger = ThreadTrafficTagger(DeviceSdk())
            val factory = JobFactory(app, { config }, { testConfig }, dateTimeRepository, networkState, TriggerDataStore(),
                DeviceIpRepository({ server.url() + "/ip" }, app.getSharedPreferences("ip", Context.MODE_PRIVATE), threadTagger),
                threadTagger, crashReporter, JobIdFactory())
            val names = listOf(TestType.LATENCY, TestType.DOWNLOAD_SPEED, TestType.UPLOAD_SPEED).map { it.name }
            assertNull(factory.create("NO_SUCH_JOB", "manual"))
            val task = Task(13L, "manual", "http://127.0.0.1/results",
                TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L),
                names.map { factory.create(it, "manual")!! }, isManualExecution = true)
            task.listener = object : Task.Listener {
                override fun onTaskStarted(taskName: String, task: Task) {}
                override fun onJobFinished(task: Task, jobName: String, result: Any?) { results[jobName] = result }
                override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                override fun onTaskFinished(task: Task) { finished.countDown() }
            }
            ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository).scheduleTask(task, false)
            assertTrue(finished.await(60, TimeUnit.SECONDS))
            assertEquals(names, results.keys.toList())
            assertEquals(names, results.values.map { (it as JobResult).jobType })
        }

        val latency = LatencyResultMapper().let { it.reverse(it.map(results["LATENCY"] as LatencyResultItem)) }
        assertTrue(latency.minMedianLatency!! >= 0)
        val download = DownloadResultMapper().let { it.reverse(it.map(results["DOWNLOAD_SPEED"] as ThroughputSummary)) }
        assertEquals(TestSize.MICRO_TEST.downloadByteCount.toLong(), download.testSize)
        assertTrue(download.downloadSpeed > 0)
        val upload = UploadResult().let { it.reverse(it.map(results["UPLOAD_SPEED"] as UploadSpeedTest)) }
        assertTrue(upload.uploadFileSize >= TestSize.MICRO_TEST.uploadByteCount)
        assertTrue(upload.uploadSpeed > 0)
    }
}
