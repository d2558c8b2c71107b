/*
 * Builds a Koin graph from SpeedTestModule and StorageModule, and starts a LoopbackConfigServer
 * before each test. fetchConfig downloads the served document through the graph's NetworkFactory
 * downloader and returns its body as UTF-8. The first test maps that body with ConfigMapper and
 * checks tasks, endpoints and measurement sections. It then saves the result and reads it back
 * through a second ConfigStore. The second test feeds raw strings to the mapper. The server is
 * closed and Koin stopped after each test.
 */
package app.parsing

import android.app.Application
import app.config.ConfigResult
import app.config.MeasurementConfig
import app.core.ConfigStore
import app.measurement.TestSize
import measurement.SpeedTestModule
import net.alletec.Downloader
import net.alletec.NetworkFactory
import net.alletec.RequestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.StorageModule
import testserver.LoopbackConfigServer

/**
 * The engine's configuration as the config server serves it: fetched over HTTPS, parsed over the
 * built-in defaults, stored and read back after a restart; bad input is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigMapperTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LoopbackConfigServer

    @Before
    fun startGraph() {
        // stopKoin runs first, because startKoin fails while a global graph from an earlier test
        // still exists.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
        server = LoopbackConfigServer()
        // Called before any download, so the HTTPS fetch in fetchConfig can reach this server.
        server.trustInThisProcess()
    }

    @After
    fun stopGraph() {
        server.close()
        stopKoin()
    }

    private fun fetchConfig(): String {
        // The callback sets this value, and the test reads it right after download returns. The
        // test therefore relies on onResult having run by then. If it has not, the cast below
        // fails.
        var result: RequestResult? = null
        val downloader = koin.bridge.ServiceLocator.get<NetworkFactory>(NetworkFactory::class.java).createDownloader()
        downloader.setCallback(object : Downloader.DownloadListener {
            override fun onResult(result0: RequestResult) {
                result = result0
            }

            override fun onProgress(totalBytesDownloaded: Int) {}
        })
        // Sends no extra headers.
        downloader.download(server.configUrl(), HashMap(), 0)
        // A Failure result fails this cast too, so any download error ends the test here.
        return (result as RequestResult.Success).data.toString(Charsets.UTF_8)
    }

    @Test
    fun theServedConfigIsParsedOverTheDefaultsStoredAndReadBack() {
        // Both URLs point at port 9 on loopback. The test only checks that the first comes back
        // unchanged, as the download URL and as the latency endpoint.
        server.serveEngineConfig("http://127.0.0.1:9", "http://127.0.0.1:9/video")
        val mapper = koin.bridge.ServiceLocator.get<ConfigMapper>(ConfigMapper::class.java)

        // The cast fails the test if the mapper returns anything other than Success.
        val config = (mapper.map(fetchConfig()) as ConfigResult.Success).config

        assertEquals(server.resultsUrl(), config.dataEndpoint)
        val tasks = config.taskSchedulerConfig.taskItemConfigs
        // Task names must match exactly, in this order.
        assertEquals(listOf("manual", "collection", "send_results"), tasks.map { it.name })
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), tasks[0].jobs)
        assertTrue(tasks[0].schedule.manualExecution)
        // 3,600,000 ms is a repeat period of one hour for send_results.
        assertEquals(3_600_000L, tasks[2].schedule.repeatPeriodInMillis)
        val measurement = config.measurementConfig
        val download = measurement.throughputTestConfig.throughputDownloadTestConfigs.single()
        assertEquals("http://127.0.0.1:9", download.downloadUrl)
        assertEquals(TestSize.MICRO_TEST, download.testSize)
        assertEquals("http://127.0.0.1:9", config.testConfig.latencyServers.single().endpoint)
        // The server-response, ICMP and public-IP jobs' servers, and what the served sections leave at their defaults.
        assertEquals("127.0.0.1", measurement.serverResponseTestConfig.defaultServer)
        assertEquals(10, measurement.serverResponseTestConfig.packetCount)
        // The expected value is the default section with only four fields changed, so every other
        // field must still equal its default.
        assertEquals(MeasurementConfig.DefaultConfigFactory.create().serverResponseTestConfig.copy(
            packetSize = 20, packetCount = 10, testDurationMs = 5000, defaultServer = "127.0.0.1"), measurement.serverResponseTestConfig)
        assertEquals(listOf("127.0.0.1", "", 2, 200, false), measurement.icmpTestConfig.run {
            listOf(host, hosts.joinToString(), count, interval, tracerouteEnabled) })
        assertEquals(10_000L, measurement.icmpTestConfig.timeoutMs)
        assertEquals("http://127.0.0.1:9/ip", measurement.backgroundConfig.ipLookupUrl)
        // regexNrState is not served, so it keeps the default value.
        assertEquals(MeasurementConfig.DefaultConfigFactory.create().backgroundConfig.regexNrState, measurement.backgroundConfig.regexNrState)

        koin.bridge.ServiceLocator.get<ConfigStore>(ConfigStore::class.java).saveConfig(ConfigResult.Success(config))
        // A second ConfigStore over the same context and mapper. It holds no config until
        // loadConfig reads what saveConfig stored.
        val afterRestart = ConfigStore(context, mapper)
        assertFalse(afterRestart.isConfigLoaded())
        afterRestart.loadConfig()
        val stored = afterRestart.getConfig()
        assertEquals(server.resultsUrl(), stored.dataEndpoint)
        assertEquals(listOf("manual", "collection", "send_results"), stored.taskSchedulerConfig.taskItemConfigs.map { it.name })
        // These three sections must survive the save and load unchanged.
        assertEquals(listOf(measurement.serverResponseTestConfig, measurement.icmpTestConfig, measurement.backgroundConfig),
            stored.measurementConfig.run { listOf(serverResponseTestConfig, icmpTestConfig, backgroundConfig) })
        assertEquals(config.testConfig, stored.testConfig)
    }

    @Test
    fun badInputIsRefusedAndTasksThatCannotRunAreDropped() {
        val mapper = koin.bridge.ServiceLocator.get<ConfigMapper>(ConfigMapper::class.java)

        // Input that is not JSON gives Failure instead of throwing.
        assertTrue(mapper.map("not json") is ConfigResult.Failure)

        // The first task has no jobs and the second has no name. Only the third, named "ip" with
        // one job, is expected to remain.
        val config = (mapper.map("""{"tasks": [{"name": "empty", "jobs": []}, {"jobs": ["PUBLIC_IP"]},
            {"name": "ip", "jobs": ["PUBLIC_IP"]}]}""") as ConfigResult.Success).config
        assertEquals(listOf("ip"), config.taskSchedulerConfig.taskItemConfigs.map { it.name })
        // When no endpoint is served, dataEndpoint is the empty string.
        assertEquals("", config.dataEndpoint)
    }
}
