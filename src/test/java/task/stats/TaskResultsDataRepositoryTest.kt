/*
 * Builds a fresh Koin graph from SpeedTestModule for each test under Robolectric, then runs one
 * task with a single scheduler-info job through the ExecutorTaskScheduler taken from that graph.
 * It blocks until the task's listener reports the end, then reads the result back through the
 * TaskResultsRepository from the same graph. The trigger type written to the shared
 * TriggerDataStore before the run must reappear in the stored result's JSON. Deleting that result
 * must leave no task names, so it was the only result stored.
 */
package task.stats

import android.app.Application
import app.config2.Task
import app.device.TriggerDataStore
import app.jobs.SchedulerInfoJob
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import common.JobIdFactory
import measurement.SpeedTestModule
import org.json.JSONObject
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A task run stores its job results in the engine's database, where they can be read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskResultsDataRepositoryTest {

    @Before
    fun startGraph() {
        // Koin refuses to start while a context is already running, so any graph left by an
        // earlier test in the same JVM is stopped first.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(SpeedTestModule.create())
        }
    }

    @After
    fun stopGraph() {
        // Stopping here keeps this graph from leaking into the next test class that starts Koin.
        stopKoin()
    }

    @Test
    fun taskRunStoresItsJobResult() {
        val results = koin.bridge.ServiceLocator.get<TaskResultsRepository>(TaskResultsRepository::class.java)
        val dateTimeRepository = DateTimeRepository()
        val sharedData = TriggerDataStore()
        // Passing the repository from the graph as jobResultRepository lets the test later read,
        // through that same repository, the results this task writes.
        val task = Task(
            id = 11L,
            name = "stored",
            dataEndpoint = "http://127.0.0.1/results",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis()),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), sharedData, dateTimeRepository)),
            jobResultRepository = results,
        )
        // The store passed to the job is given the trigger under task id 11 before scheduling; the
        // assertion on trigger_type shows the job reads it back for that task.
        sharedData.setTriggerType("POWER_CONNECTED", task.id)
        // onTaskFinished counts this latch down from whatever thread the scheduler uses, and the 5
        // s await fails the test instead of hanging it.
        val finished = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }

        koin.bridge.ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        assertTrue(finished.await(5, TimeUnit.SECONDS))

        assertEquals(listOf("stored"), results.getTaskNames())
        assertTrue(results.hasTaskResult("stored", 11L))
        val stored = results.getResultsForTaskIds(listOf(11L)).single()
        assertEquals("SCHEDULER_INFO", stored.jobType)
        val json = JSONObject().also { stored.addToJson(it) }
        assertEquals("POWER_CONNECTED", json.getString("trigger_type"))
        assertEquals("http://127.0.0.1/results", stored.dataEndpoint)

        // A count of 1 means exactly one row was stored for "stored".
        assertEquals(1, results.deleteResults(ArrayList(results.getResultIdsForTask("stored"))))
        assertTrue(results.getTaskNames().isEmpty())
    }
}
