package datacollection

import android.app.Application
import android.content.Context
import app.config.ApiSecret
import app.config2.Task
import com.raltatia.sdk.data.task.TaskSdkService
import org.junit.Assert.fail
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import task.stats.SecureInfoRepository
import task.stats.TaskRepository
import testserver.LoopbackConfigServer

/**
 * Starts the data-collection engine as the app does, against a loopback configuration server: the
 * engine's secrets name the server's /config as their API endpoint (the URL the engine downloads
 * its configuration from), the consent is stored as the agreement screen stores it, and
 * DataCollectionService.start() runs (what Application.onCreate and the agree button call); the
 * commands it sends to the task service run as Android would start the service.
 */
object EngineTestSupport {

    /** A configuration server serving [resource] with its speed servers at [speedUrl]. */
    fun configServer(resource: String, speedUrl: String): LoopbackConfigServer {
        val server = LoopbackConfigServer()
        server.trustInThisProcess()
        // {{SPEED}} becomes speedUrl and {{RESULTS}} becomes this server's own results URL, so
        // uploads land on the server the test reads. A missing resource throws here.
        server.serveConfig(
            javaClass.getResource(resource)!!.readText()
                .replace("{{SPEED}}", speedUrl)
                .replace("{{RESULTS}}", server.resultsUrl())
        )
        return server
    }

    /** A configuration server serving the engine configuration of stubs/ with its speed servers at [speedUrl]. */
    fun engineConfigServer(speedUrl: String): LoopbackConfigServer {
        val server = LoopbackConfigServer()
        server.trustInThisProcess()
        server.serveEngineConfig(speedUrl, "$speedUrl/video")
        return server
    }

    /** Makes the engine's secrets name [server]'s configuration as their API endpoint. */
    fun pointAt(server: LoopbackConfigServer) {
        loadKoinModules(module {
            single<SecureInfoRepository> {
                // Only the configuration and results URLs are given. The other six fields are
                // empty strings.
                SecureInfoRepository { ApiSecret("", "", "", "", "", "", server.configUrl(), server.resultsUrl()) }
            }
        })
    }

    fun setConsent(app: Application, agreed: Boolean) {
        // commit() writes synchronously, so the value is in place before start() reads it.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(DataCollectionService.PREF_CONSENT, agreed).commit()
    }

    /** Runs each command sent to the task service, as Android would start the service. */
    fun runStartedServices(app: Application) {
        while (true) {
            // The loop drains the queue, so commands started by a command also run in the same
            // call.
            val intent = shadowOf(app).nextStartedService ?: return
            // Each intent gets a fresh service instance, created and then started with flags 0 and
            // startId 1.
            Robolectric.buildService(TaskSdkService::class.java, intent).create().startCommand(0, 1)
        }
    }

    /** Runs the commands sent to the task service until [done] holds; fails after 10 s. */
    fun runCommandsUntil(app: Application, done: () -> Boolean) {
        // The deadline is 10 s of real time. At 20 ms per round, that is roughly 500 rounds at
        // most.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            runStartedServices(app)
            // This runs work the commands posted to the main thread before the condition is
            // checked.
            ShadowLooper.idleMainLooper()
            // A condition that is already true returns after one round of commands.
            if (done()) return
            Thread.sleep(20)
        }
        fail("the engine's commands did not finish")
    }

    /**
     * Gives consent (or, with [agreed] false, withholds it) and starts the engine pointed at
     * [server]; returns once the configuration's tasks are in.
     */
    fun startWithConsent(app: Application, server: LoopbackConfigServer, taskName: String, agreed: Boolean = true): List<Task> {
        // The order matters: start() must find both the server's URLs and the consent already
        // stored.
        pointAt(server)
        setConsent(app, agreed)
        koin.bridge.ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java).start()
        val tasks = koin.bridge.ServiceLocator.get<TaskRepository>(TaskRepository::class.java)
        // This waits only for taskName. With agreed false it still waits, and fails after 10 s if
        // the task never appears.
        runCommandsUntil(app) { tasks.getAllTasks().any { it.name == taskName } }
        return tasks.getAllTasks()
    }
}
