/*
 * Builds the throughput server-response job through the job factory, runs it as a task and reads
 * the TestResult stored under the test type's name. The config keeps the factory defaults except
 * for the server-response section, which points at 127.0.0.1. One test keeps a loopback UDP echo
 * server open on the helper's echo port for the whole run and maps the result to JSON. The other
 * runs with no server and expects the timeout status.
 */
package app.jobs

import android.app.Application
import app.config.MeasurementConfig
import app.config.ServerResponseTestConfig
import app.convert2.ThroughputServerResponseResultMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.TestResult
import serverresponse.ErrorCode
import serverresponse.ServerResponseHelper
import testserver.LoopbackUdpEchoServer

/** The server response job sends UDP packets to the loopback echo and counts the ones it dropped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerResponseTestTest {

    private fun run(): TestResult {
        val defaults = MeasurementConfig.DefaultConfigFactory.create()
        // Only the server-response section is replaced here; every other section keeps its default
        // value.
        val config = defaults.copy(serverResponseTestConfig = ServerResponseTestConfig(arrayListOf(), 20, 10, 5_000L, 20, "127.0.0.1"))
        val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(), config, "http://127.0.0.1:1")
        val name = TestType.THROUGHPUT_SERVER_RESPONSE.name
        // The result is looked up under the enum name, the same name the factory was given. The !!
        // fails the test if the factory makes no job for that name.
        return JobTestSupport.runTask("udp", listOf(factory.create(name, "udp")!!))[name] as TestResult
    }

    @Test
    fun droppedPacketsCountAsLost() {
        // use closes the echo server once run returns, so the server is up only while the job
        // sends.
        val result = LoopbackUdpEchoServer(ServerResponseHelper.ECHO_PORT, 2).use { run() }
        val json = ThroughputServerResponseResultMapper().map(result)
        assertEquals(ErrorCode.COMPLETED.value, json.getInt("throughput_server_response_test_status"))
        // The mapped JSON must report 10 packets sent and 5 of them lost.
        assertEquals(10, json.getInt("throughput_server_response_packets_sent"))
        assertEquals(5, json.getInt("throughput_server_response_packets_lost"))
        // 5 lost out of 10 sent gives 5 / 10 × 100 = 50.0 percent, checked within 0.01.
        assertEquals(50.0, json.getDouble("throughput_server_response_packets_lost_percentage"), 0.01)
        // The test_server field holds the server address twice, joined by a comma.
        assertEquals("127.0.0.1,127.0.0.1", json.getString("throughput_server_response_test_server"))
    }

    @Test
    fun noEchoServerEndsInTimeout() {
        assertEquals(ErrorCode.TIMEOUT.value, run().testStatus)
    }
}
