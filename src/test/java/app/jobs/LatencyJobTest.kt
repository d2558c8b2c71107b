/*
 * Runs the latency job through JobTestSupport, with three requests 10 ms apart, against a loopback
 * server or against the URL of one already closed. With a server, the mapped JSON has a
 * non-negative minimum median and items naming serverUrl/ip. Without one, the result has no median
 * and no items but some details.
 */
package app.jobs

import android.app.Application
import app.config.MeasurementConfig
import app.convert2.LatencyResultMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.LatencyResultItem
import testserver.LoopbackHttpServer

/** The latency job, run in a task, times requests to the latency server and maps the latency it measured. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LatencyJobTest {

    private fun run(serverUrl: String): LatencyResultItem {
        val defaults = MeasurementConfig.DefaultConfigFactory.create()
        val config = defaults.copy(speedTestConfig = defaults.speedTestConfig.copy(latencyPacketCount = 3, latencyIntervalMs = 10))
        val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(), config, serverUrl)
        val name = TestType.LATENCY.name
        // The result is looked up by job name and cast; a failed job's error string would fail
        // this cast.
        return JobTestSupport.runTask("latency", listOf(factory.create(name, "latency")!!))[name] as LatencyResultItem
    }

    @Test
    fun latencyJobTimesTheServerAndMapsTheMedian() {
        LoopbackHttpServer().use { server ->
            val json = LatencyResultMapper().map(run(server.url()))
            assertEquals("LATENCY", json.getString("job_type"))
            assertTrue(json.getLong("latency_min_median") >= 0)
            // The first item's server is the /ip test server that JobTestSupport puts in the test
            // config.
            assertEquals(server.url() + "/ip", json.getJSONArray("latency_items").getJSONObject(0).getString("server"))
        }
    }

    @Test
    fun serverDownGivesNoLatency() {
        // use closes the server straight away, leaving a URL where nothing answers any more.
        val url = LoopbackHttpServer().use { it.url() }
        val result = run(url)
        // No request succeeded, so there is no median and there are no items, but the details are
        // filled.
        assertEquals(null, result.minMedianLatency)
        assertTrue(result.items.isEmpty())
        assertFalse(result.details.isNullOrEmpty())
    }
}
