package app.jobs

import android.app.Application
import app.config.MeasurementConfig
import app.convert2.IcmpJobResultMapper
import app.ping.ErrorCode
import app.results.IcmpJobResult
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.nio.file.Files
import java.nio.file.Paths

/** The ICMP job pings 127.0.0.1 with the device's ping (here the machine's own) and traces the route to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IcmpTestTest {

    /** The device's ping stands at /system/bin/ping: the machine's own ping plays it. */
    @Before
    fun devicePing() {
        val ping = Paths.get("/system/bin/ping")
        // The link is made only when nothing exists at that path, so an existing binary or a link
        // from an earlier run is left as it is; creating it again would throw.
        if (!Files.exists(ping)) {
            // The parent directory must exist before the symbolic link can be created in it.
            Files.createDirectories(ping.parent)
            Files.createSymbolicLink(ping, Paths.get("/usr/bin/ping"))
        }
    }

    @Test
    fun pingsLoopbackAndTracesOneHop() {
        val defaults = MeasurementConfig.DefaultConfigFactory.create()
        // Copies the defaults with the loopback host and an empty host list, three pings 200 ms
        // apart, and traceroute with one packet per hop.
        val config = defaults.copy(icmpTestConfig = defaults.icmpTestConfig.copy(host = "127.0.0.1", hosts = emptyList(),
            count = 3, interval = 200, tracerouteEnabled = true, traceroutePacketCount = 1))
        val factory = JobTestSupport.jobFactory(RuntimeEnvironment.getApplication(), config, "http://127.0.0.1:1")
        val name = TestType.THROUGHPUT_ICMP.name
        val result = JobTestSupport.runTask("icmp", listOf(factory.create(name, "icmp")!!))[name] as IcmpJobResult

        val json = IcmpJobResultMapper().map(result)
        assertEquals(ErrorCode.COMPLETED.value, json.getInt("THROUGHPUT_ICMP_TEST_STATUS"))
        // All three pings are sent and none are lost.
        assertEquals(3, json.getInt("THROUGHPUT_ICMP_PACKETS_SENT"))
        assertEquals(0, json.getInt("THROUGHPUT_ICMP_PACKETS_LOST"))
        assertEquals(84, json.getInt("THROUGHPUT_ICMP_BYTES_SENT"))
        // The server field holds the loopback address twice inside brackets.
        assertEquals("[127.0.0.1,127.0.0.1]", json.getString("THROUGHPUT_ICMP_TEST_SERVER"))
        assertEquals(ErrorCode.COMPLETED.value, json.getInt("THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS"))
        // The hop list is stored as a JSON string, so it is parsed again; the first hop is the
        // loopback address itself.
        val hops = JSONArray(json.getString("THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO"))
        assertEquals("127.0.0.1", hops.getJSONObject(0).getString("ip_address"))
    }
}
