/*
 * Runs a two-job task, scheduler info then send results, on the Koin-provided executor scheduler
 * against a loopback server, then checks what reached the server and what remains in the results
 * repository. Each test starts a fresh Koin graph from the speed test and storage modules and
 * deletes every stored result first, so only the current run is seen. Consent is written to the
 * shared preferences before the task runs. runTask blocks until the task finishes and returns the
 * names of the jobs that failed.
 */
package app.data

import android.app.Application
import android.content.Context
import app.config2.Task
import app.device.TriggerDataStore
import app.jobs.SchedulerInfoJob
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import common.JobIdFactory
import datacollection.DataCollectionService
import measurement.SpeedTestModule
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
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
import task.stats.DateTimeRepository
import task.stats.TaskResultsRepository
import testserver.LoopbackConfigServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A task run stores its job's result, and the task's send-results job posts it as JSON to the
 * results server (then deletes it); without consent nothing is sent and the result stays stored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendResultsJobTest {

    /**
     * The Robolectric application serves both as Koin's Android context and as the owner of the
     * consent preferences.
     */
    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LoopbackConfigServer
    private lateinit var results: TaskResultsRepository

    @Before
    fun startGraph() {
        // Stopping first lets startKoin succeed even when an earlier test left a graph running,
        // since Koin refuses a second start.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
        server = LoopbackConfigServer()
        server.trustInThisProcess()
        results = koin.bridge.ServiceLocator.get<TaskResultsRepository>(TaskResultsRepository::class.java)
        // Clears the results of every task, so the later getTaskNames checks see only what this
        // test's run stored.
        results.getTaskNames().forEach { name ->
            results.deleteResults(ArrayList(results.getResultIdsForTask(name)))
        }
    }

    @After
    fun stopGraph() {
        server.close()
        stopKoin()
    }

    /**
     * The scheduler info job produces a result that is stored through jobResultRepository, and the
     * send results job then posts it; the sent JSON therefore carries job type SCHEDULER_INFO. The
     * endpoint defaults to the server's results URL.
     */
    private fun runTask(name: String, endpoint: String = server.resultsUrl()): List<String> {
        val failedJobs = ArrayList<String>()
        val dateTimeRepository = DateTimeRepository()
        val task = Task(
            id = 7L,
            name = name,
            dataEndpoint = endpoint,
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis()),
            jobs = listOf(
                SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository),
                koin.bridge.ServiceLocator.get<SendResultsJob>(SendResultsJob::class.java)
            ),
            jobResultRepository = results,
        )
        // Counted down in onTaskFinished; the 20-second await fails the test if the task never
        // ends.
        val finished = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            // Collects the names of failed jobs; the refusing-endpoint test expects exactly
            // SEND_RESULTS here.
            override fun onJobFailed(task: Task, jobName: String, error: String?) {
                failedJobs.add(jobName)
            }
            override fun onTaskFinished(task: Task) = finished.countDown()
        }
        koin.bridge.ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        assertTrue(finished.await(20, TimeUnit.SECONDS))
        return failedJobs
    }

    private fun setConsent(agreed: Boolean) {
        // commit writes synchronously, so the consent flag is already stored when the task starts.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(DataCollectionService.PREF_CONSENT, agreed).commit()
    }

    @Test
    fun withConsentTheStoredResultIsSentAsJsonAndDeleted() {
        setConsent(true)
        runTask("hourly")

        // Exactly one upload: a JSON array whose first element is the stored result, carrying the
        // task name, job type and data endpoint.
        val uploads = server.uploads()
        assertEquals(1, uploads.size)
        val sent = JSONArray(uploads[0]).getJSONObject(0)
        assertEquals("hourly", sent.getString("task_name"))
        assertEquals("SCHEDULER_INFO", sent.getString("job_type"))
        assertEquals(server.resultsUrl(), sent.getString("data_endpoint"))
        // No task names left means the sent result was deleted from the repository.
        assertTrue(results.getTaskNames().isEmpty())
    }

    @Test
    fun withoutConsentNothingIsSentAndTheResultStays() {
        setConsent(false)
        runTask("hourly")

        assertTrue(server.uploads().isEmpty())
        // Without consent the scheduler info result stays stored under "hourly".
        assertEquals(listOf("hourly"), results.getTaskNames())
    }

    @Test
    fun anEndpointThatRefusesTheResultsFailsTheJobAndKeepsThem() {
        setConsent(true)
        // A path on the same server other than the results URL refuses the post, so the send
        // results job fails, nothing is uploaded and the result stays stored.
        val failed = runTask("hourly", server.url() + "/elsewhere")

        assertEquals(listOf("SEND_RESULTS"), failed)
        assertTrue(server.uploads().isEmpty())
        assertEquals(listOf("hourly"), results.getTaskNames())
    }
}
