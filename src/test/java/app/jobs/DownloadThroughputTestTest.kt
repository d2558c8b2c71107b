/*
 * Runs one THROUGHPUT_DOWNLOAD job through JobTestSupport against a loopback HTTP server, with a
 * single download config pointing at it and the MICRO_TEST size, then maps the summary to JSON.
 * use closes the server once the task has returned, and the summary it yields is checked
 * afterwards.
 */
package app.jobs

import android.app.Application
import app.config.MeasurementConfig
import app.config.ThroughputDownloadTestConfig
import app.config.ThroughputTestConfig
import app.convert2.ThroughputDownloadResultMapper
import app.measurement.TestSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.ThroughputSummary
import testserver.LoopbackHttpServer

/** The download throughput job, run in a task, reads the test size from the loopback server and maps its speed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadThroughputTestTest {

    @Test
    fun downloadReadsTheTestSizeAndMapsItsSpeed() {
        val name = TestType.THROUGHPUT_DOWNLOAD.name
        val summary = LoopbackHttpServer().use { server ->
            val config = MeasurementConfig.DefaultConfigFactory.create().copy(throughputTestConfig = ThroughputTestConfig(
                arrayListOf(ThroughputDownloadTestConfig(server.url(), 10_000L, 0L, TestSize.MICRO_TEST, 100)), arrayListOf()))
            val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(), config, server.url())
            // create returns null for an unknown name, so !! stops the test at once; the result is
            // looked up by job name and cast to the summary type.
            JobTestSupport.runTask("download", listOf(factory.create(name, "download")!!))[name] as ThroughputSummary
        }
        // The test size equals MICRO_TEST's download byte count.
        assertEquals(TestSize.MICRO_TEST.downloadByteCount.toLong(), summary.testSize)
        val json = ThroughputDownloadResultMapper().map(summary)
        // Status 0 with a positive speed; the server field names the loopback address twice.
        assertEquals(0, json.getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS"))
        assertTrue(json.getDouble("THROUGHPUT_DOWNLOAD_SPEED") > 0)
        assertEquals(name, json.getString("job_type"))
        assertEquals("127.0.0.1,127.0.0.1", json.getString("THROUGHPUT_DOWNLOAD_TEST_SERVER"))
    }
}
