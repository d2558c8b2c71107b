/*
 * Builds the job factory through JobTestSupport and runs a manual task of latency, download and
 * upload jobs against one loopback server. Results come back keyed by job name in arrival order,
 * and each is mapped to JSON and reversed through its mapper to check the values survive the round
 * trip. A second test runs the scheduler info job alone, and no server is needed for it.
 */
package app.jobs

import android.app.Application
import app.config.MeasurementConfig
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputTestConfig
import app.config.ThroughputUploadTestConfig
import app.convert2.DownloadResultMapper
import app.convert2.LatencyResultMapper
import app.convert2.UploadResult
import app.measurement.TestSize
import job.JobResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.LatencyResultItem
import results.SchedulerInfoResult
import results.ThroughputSummary
import results.UploadSpeedTest
import testserver.LoopbackHttpServer

/**
 * The manual speed test's task: the factory makes its latency, download and upload jobs, they run
 * against the loopback server and their results read back through the speed test's mappers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JobFactoryTest {

    @Test
    fun manualTaskRunsLatencyDownloadAndUpload() {
        // The order the task runs its jobs in; the result map's keys are later compared with it.
        val names = listOf(TestType.LATENCY, TestType.DOWNLOAD_SPEED, TestType.UPLOAD_SPEED).map { it.name }
        val results = LoopbackHttpServer().use { server ->
            val defaults = MeasurementConfig.DefaultConfigFactory.create()
            // Two latency packets 10 ms apart, plus one download config and one upload config,
            // posting to /upload; both use the MEDIUM_LARGE size.
            val config = defaults.copy(
                speedTestConfig = defaults.speedTestConfig.copy(latencyPacketCount = 2, latencyIntervalMs = 10),
                throughputTestConfig = ThroughputTestConfig(
                    arrayListOf(ThroughputDownloadTestConfig(server.url(), 10_000L, 0L, TestSize.MEDIUM_LARGE_TEST, 100)),
                    arrayListOf(ThroughputUploadTestConfig(server.url() + "/upload", "POST", 2_000L, 0, 0L, TestSize.MEDIUM_LARGE_TEST, 100))
                )
            )
            val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(), config, server.url())
            // An unknown job name gives null rather than an exception.
            assertNull(factory.create("NO_SUCH_JOB", "manual"))
            // manual = true makes the task a manual execution.
            JobTestSupport.runTask("manual", names.map { factory.create(it, "manual")!! }, manual = true)
        }
        // The results come from a LinkedHashMap filled as jobs end, so equal lists mean the jobs
        // finished in the listed order.
        assertEquals(names, results.keys.toList())
        assertEquals(names, results.values.map { (it as JobResult).jobType })

        // Maps to JSON and reverses back, so the values checked are the ones that survive the
        // mapper.
        val latency = LatencyResultMapper().let { it.reverse(it.map(results["LATENCY"] as LatencyResultItem)) }
        assertTrue(latency.minMedianLatency!! >= 0)
        val download = DownloadResultMapper().let { it.reverse(it.map(results["DOWNLOAD_SPEED"] as ThroughputSummary)) }
        assertEquals(TestSize.MEDIUM_LARGE_TEST.downloadByteCount.toLong(), download.testSize)
        assertTrue(download.downloadSpeed > 0)
        val upload = UploadResult().let { it.reverse(it.map(results["UPLOAD_SPEED"] as UploadSpeedTest)) }
        // The uploaded size is at least the configured upload byte count.
        assertTrue(upload.uploadFileSize >= TestSize.MEDIUM_LARGE_TEST.uploadByteCount)
        assertTrue(upload.uploadSpeed > 0)
    }

    @Test
    fun schedulerInfoReportsItsTaskRun() {
        val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(),
            MeasurementConfig.DefaultConfigFactory.create(), "http://127.0.0.1:1")
        val name = TestType.SCHEDULER_INFO.name
        val result = JobTestSupport.runTask("info", listOf(factory.create(name, "info")!!))[name] as SchedulerInfoResult
        // 13 is the id runTask gives every task.
        assertEquals(13L, result.taskId)
        assertEquals(name, result.jobType)
    }
}
