package app.config2

import android.app.Application
import app.config.MeasurementConfig
import app.jobs.JobFactory
import app.jobs.JobTestSupport
import app.tasks.ConfiguredTaskScheduler
import measurement.SpeedTestModule
import net.alletec.Downloader
import net.alletec.NetworkFactory
import net.alletec.RequestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.StorageModule
import testserver.LoopbackConfigServer

/**
 * A configuration fetched from the config server and applied through [ConfigUpdateTask]: its tasks,
 * with their jobs and triggers, end up in the configured task scheduler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigUpdateTaskTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LoopbackConfigServer

    @Before
    fun startGraph() {
        stopKoin()
        server = LoopbackConfigServer()
        server.trustInThisProcess()
        // The job factory's own graph lines belong to the jobs; here it is built as the job tests build it.
        val jobs = module {
            single<JobFactory> {
                JobTestSupport.jobFactory(context, MeasurementConfig.DefaultConfigFactory.create(), "http://127.0.0.1:9")
            }
        }
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create(), jobs)
        }
    }

    @After
    fun stopGraph() {
        server.close()
        stopKoin()
    }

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
    fun aFetchedConfigPutsItsTasksInTheScheduler() {
        server.serveConfig(
            javaClass.getResource("/engine/config.json")!!.readText()
                .replace("{{SPEED}}", "http://127.0.0.1:9")
                .replace("{{RESULTS}}", server.resultsUrl())
        )

        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(fetchConfig())

        val tasks = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks()
        assertTrue(tasks.map { it.name }.containsAll(listOf("manual", "send_results")))
        val manual = tasks.first { it.name == "manual" }
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), manual.jobs.map { it.jobName() })
        assertEquals(server.resultsUrl(), manual.dataEndpoint)
    }
}
