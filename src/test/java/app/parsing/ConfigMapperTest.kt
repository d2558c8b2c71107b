package app.parsing

import android.app.Application
import app.config.ConfigResult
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
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
        server = LoopbackConfigServer()
        server.trustInThisProcess()
    }

    @After
    fun stopGraph() {
        server.close()
        stopKoin()
    }

    private fun servedConfig(): String =
        javaClass.getResource("/engine/config.json")!!.readText()
            .replace("{{SPEED}}", "http://127.0.0.1:9")
            .replace("{{RESULTS}}", server.resultsUrl())

    private fun fetchConfig(): String {
        var result: RequestResult? = null
        val downloader = koin.bridge.ServiceLocator.get<NetworkFactory>(NetworkFactory::class.java).createDownloader()
        downloader.setCallback(object : Downloader.DownloadListener {
            override fun onResult(result0: RequestResult) {
                result = result0
            }

            override fun onProgress(totalBytesDownloaded: Int) {}
        })
        downloader.download(server.configUrl(), HashMap(), 0)
        return (result as RequestResult.Success).data.toString(Charsets.UTF_8)
    }

    @Test
    fun theServedConfigIsParsedOverTheDefaultsStoredAndReadBack() {
        server.serveConfig(servedConfig())
        val mapper = koin.bridge.ServiceLocator.get<ConfigMapper>(ConfigMapper::class.java)

        val config = (mapper.map(fetchConfig()) as ConfigResult.Success).config

        assertEquals(server.resultsUrl(), config.dataEndpoint)
        val tasks = config.taskSchedulerConfig.taskItemConfigs
        assertEquals(listOf("manual", "send_results"), tasks.map { it.name })
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), tasks[0].jobs)
        assertTrue(tasks[0].schedule.manualExecution)
        assertEquals(3_600_000L, tasks[1].schedule.repeatPeriodInMillis)
        assertEquals(60_000L, config.taskSchedulerConfig.taskConfig.crossTaskDelays[0].delayInMillis)
        val download = config.measurementConfig.throughputTestConfig.throughputDownloadTestConfigs.single()
        assertEquals("http://127.0.0.1:9", download.downloadUrl)
        assertEquals(TestSize.MICRO_TEST, download.testSize)
        assertEquals("www.google.com", config.measurementConfig.icmpTestConfig.host)
        assertEquals("http://127.0.0.1:9", config.testConfig.latencyServers.single().endpoint)

        koin.bridge.ServiceLocator.get<ConfigStore>(ConfigStore::class.java).saveConfig(ConfigResult.Success(config))
        val afterRestart = ConfigStore(context, mapper)
        assertFalse(afterRestart.isConfigLoaded())
        afterRestart.loadConfig()
        val stored = afterRestart.getConfig()
        assertEquals(server.resultsUrl(), stored.dataEndpoint)
        assertEquals(listOf("manual", "send_results"), stored.taskSchedulerConfig.taskItemConfigs.map { it.name })
        assertEquals(config.testConfig, stored.testConfig)
    }

    @Test
    fun badInputIsRefusedAndTasksThatCannotRunAreDropped() {
        val mapper = koin.bridge.ServiceLocator.get<ConfigMapper>(ConfigMapper::class.java)

        assertTrue(mapper.map("not json") is ConfigResult.Failure)

        val config = (mapper.map("""{"tasks": [{"name": "empty", "jobs": []}, {"jobs": ["PUBLIC_IP"]},
            {"name": "ip", "jobs": ["PUBLIC_IP"]}]}""") as ConfigResult.Success).config
        assertEquals(listOf("ip"), config.taskSchedulerConfig.taskItemConfigs.map { it.name })
        assertEquals("", config.dataEndpoint)
    }
}
