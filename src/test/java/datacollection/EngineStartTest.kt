package datacollection

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import app.tasks.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import app.device2.AppComponent
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.SchedulerInfoResult
import task.stats.TaskResultsRepository
import testserver.LoopbackHttpServer

/**
 * The engine from the app's start: with consent, DataCollectionService.start() has the engine
 * download its configuration from the config server and schedule the configured tasks; a task run
 * (the engine's run-task command) stores its jobs' results and the send-results task delivers them as JSON to the
 * results server. Withdrawing consent stops the tasks and the sending; agreeing again resumes them.
 */
@RunWith(RobolectricTestRunner::class)
class EngineStartTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The engine's scheduled tasks show up here as pending alarms, so a null next alarm means
     * nothing is scheduled.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Asks the task service to run the configured task [name] now, as the engine's command does. */
    private fun runTask(name: String) {
        // The extras carry the execution type by its enum name and the configured task name. This
        // is the same command the engine sends to run a task.
        val bundle = Bundle().apply {
            putString("EXECUTION_TYPE", ExecutionType.SCHEDULE_TASK.name)
            putString("SCHEDULE_JOB_NAME", name)
        }
        // Under Robolectric, startService only queues the intent. The command runs when
        // runCommandsUntil drains the queue.
        app.startService(TaskSdkService.a(app, bundle))
    }

    @Test
    fun startFetchesTheConfigAndTheTasksResultsReachTheResultsServer() {
        val results = koin.bridge.ServiceLocator.get<TaskResultsRepository>(TaskResultsRepository::class.java)
        // Results of every task are cleared first. This way, the count of two and the empty check
        // further down see only this test's results.
        results.getTaskNames().forEach { results.deleteResults(ArrayList(results.getResultIdsForTask(it))) }
        // This loopback server is the speed server. Its URL replaces {{SPEED}} in the
        // configuration.
        val sent = LoopbackHttpServer().use { speed ->
            EngineTestSupport.configServer("/engine/collection_config.json", speed.url()).use { server ->
                val tasks = EngineTestSupport.startWithConsent(app, server, "send_results")
                // The tasks come back in the order the configuration lists them.
                assertEquals(listOf("throughput", "send_results"), tasks.map { it.name })

                runTask("throughput")
                // The throughput task stores one result per job, DOWNLOAD_SPEED and UPLOAD_SPEED,
                // so two results mean both jobs ran.
                EngineTestSupport.runCommandsUntil(app) { results.getResultIdsForTask("throughput").size == 2 }
                runTask("send_results")
                // The job deletes what it sent once the server has taken it.
                EngineTestSupport.runCommandsUntil(app) { server.uploads().isNotEmpty() && results.getTaskNames().isEmpty() }
                // Only the first upload is read. It holds a JSON array with one object per result.
                JSONArray(server.uploads()[0])
            }
        }

        // The map is keyed by job_type. If two results had the same job type, only the last would
        // be kept.
        val byJob = (0 until sent.length()).map { sent.getJSONObject(it) }.associateBy { it.getString("job_type") }
        assertEquals(setOf("DOWNLOAD_SPEED", "UPLOAD_SPEED"), byJob.keys)
        val download: JSONObject = byJob.getValue("DOWNLOAD_SPEED")
        assertEquals("throughput", download.getString("task_name"))
        assertTrue(download.getDouble("THROUGHPUT_DOWNLOAD_SPEED") > 0)
        assertTrue(byJob.getValue("UPLOAD_SPEED").getLong("upload_speed") > 0)
        // Every result was removed from the repository once the server accepted it.
        assertTrue(results.getTaskNames().isEmpty())
    }

    @Test
    fun consentOffStopsTheTasksAndSendingAndConsentOnResumesThem() {
        val results = koin.bridge.ServiceLocator.get<TaskResultsRepository>(TaskResultsRepository::class.java)
        results.getTaskNames().forEach { results.deleteResults(ArrayList(results.getResultIdsForTask(it))) }
        // This stored result has the task name "hourly". It must survive the time consent is off
        // and be the first result sent once consent is back.
        results.insertResult(SchedulerInfoResult(1L, 2L, 1_000L, "hourly", "SCHEDULER_INFO", "", "SCREEN_ON"))
        // No speed server is started, because this test runs only send_results.
        EngineTestSupport.configServer("/engine/collection_config.json", "http://127.0.0.1:9").use { server ->
            EngineTestSupport.startWithConsent(app, server, "send_results")
            val engine = AppComponent.sdkPreferences().preferences
            // The tasks are in before they are scheduled on the engine's executor.
            EngineTestSupport.runCommandsUntil(app) { alarms.peekNextScheduledAlarm() != null }

            koin.bridge.ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java).disableDataCollection()
            // The consent is stored before the tasks are unscheduled.
            EngineTestSupport.runCommandsUntil(app) {
                // The default of true means the wait ends only once false has actually been
                // stored.
                !engine.getBoolean(AppComponent.KEY_CONSENT, true) && alarms.peekNextScheduledAlarm() == null
            }
            runTask("send_results")
            // This waits until every queued command has run.
            EngineTestSupport.runCommandsUntil(app) { shadowOf(app).peekNextStartedService() == null }
            // Half a second lets a send that runs off the test thread reach the server before the
            // check that none did.
            Thread.sleep(500)
            assertTrue(server.uploads().isEmpty())

            // Consent is stored before start() runs, as the agree button does.
            EngineTestSupport.setConsent(app, true)
            koin.bridge.ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java).start()
            // The consent is stored before the configuration's tasks are scheduled again.
            EngineTestSupport.runCommandsUntil(app) {
                // The default of false means the wait ends only once true has actually been
                // stored.
                engine.getBoolean(AppComponent.KEY_CONSENT, false) && alarms.peekNextScheduledAlarm() != null
            }
            runTask("send_results")
            EngineTestSupport.runCommandsUntil(app) { server.uploads().isNotEmpty() }
            // The result inserted at the start is the first one sent after consent returns.
            assertEquals("hourly", JSONArray(server.uploads()[0]).getJSONObject(0).getString("task_name"))
        }
    }
}
