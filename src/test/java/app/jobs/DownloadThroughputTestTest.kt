package app.jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputTestConfig
import app.config2.Task
import app.convert2.ThroughputDownloadResultMapper
import app.crash.CrashReporter
import app.crash.ServiceStateDetector
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.measurement.TestSize
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import common.JobIdFactory
import net.alletec.ThreadTrafficTagger
import network.EventRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.ThroughputSummary
import task.stats.ConnectionRepository
import task.stats.DateTimeRepository
import testserver.LoopbackHttpServer
import tests.TestFactory
import threading.Tracker
import util.ContinuousNetworkDetector
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The download throughput job, run in a task, reads the test size from the loopback server and maps its speed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadThroughputTestTest {

    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    @Test
    fun downloadReadsTheTestSizeAndMapsItsSpeed() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val dateTimeRepository = DateTimeRepository()
        val results = ArrayList<Any?>()
        val finished = CountDownLatch(1)
        LoopbackHttpServer().use { server ->
            val config = ThroughputTestConfig(
                arrayListOf(ThroughputDownloadTestConfig(server.url(), 10_000L, 0L, TestSize.MICRO_TEST, 100)),
                arrayListOf()
            )
            val job = DownloadThroughputTest(app, TestFactory(ThreadTrafficTagger(DeviceSdk()), Tracker()),
                dateTimeRepository, { config }, JobIdFactory(), EventRecorder(), ContinuousNetworkDetector(cm),
                ServiceStateDetector(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager),
                ConnectionRepository(cm))
            val task = Task(11L, "download", "http://127.0.0.1/results",
                TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), listOf(job))
            task.listener = object : Task.Listener {
                override fun onTaskStarted(taskName: String, task: Task) {}
                override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
                override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                override fun onTaskFinished(task: Task) { finished.countDown() }
            }
            ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository).scheduleTask(task, false)
            assertTrue(finished.await(30, TimeUnit.SECONDS))
        }

        val summary = results.single() as ThroughputSummary
        assertEquals(TestSize.MICRO_TEST.downloadByteCount.toLong(), summary.testSize)
        val json = ThroughputDownloadResultMapper().map(summary)
        assertEquals(0, json.getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS"))
        assertTrue(json.getDouble("THROUGHPUT_DOWNLOAD_SPEED") > 0)
        assertEquals("THROUGHPUT_DOWNLOAD", json.getString("job_type"))
        assertEquals("127.0.0.1,127.0.0.1", json.getString("THROUGHPUT_DOWNLOAD_TEST_SERVER"))
    }
}
