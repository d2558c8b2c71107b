/*
 * Runs one task through ExecutorTaskScheduler on a ReportingThreadPoolExecutor and checks what its
 * job produced. The test and the SchedulerInfoJob share a TriggerDataStore, and the result is
 * expected to carry the trigger type stored under the task's id. The listener collects each job
 * result and releases a latch when the task finishes. The crash reporter only records what it is
 * handed, so an empty list at the end means nothing was reported while the task ran.
 */
package app.tasks

import android.app.Application
import app.config2.Task
import app.config2.TaskState
import app.device.TriggerDataStore
import app.device2.ReportingThreadPoolExecutor
import app.jobs.SchedulerInfoJob
import app.crash.CrashReporter
import app.schedule.TaskSchedule
import common.JobIdFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import results.SchedulerInfoResult
import task.stats.DateTimeRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A task scheduled on the executor scheduler runs its jobs and ends with their results. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExecutorTaskSchedulerTest {

    private val reported = ArrayList<Throwable>()
    /**
     * Records throwables and exceptions; reportMessage is ignored, so only thrown errors count
     * against the test.
     */
    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) { reported.add(e) }
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) { reported.add(e) }
    }

    @Test
    fun scheduledTaskRunsItsJob() {
        val dateTimeRepository = DateTimeRepository()
        val sharedData = TriggerDataStore()
        val job = SchedulerInfoJob(JobIdFactory(), sharedData, dateTimeRepository)
        val task = Task(
            id = 42L,
            name = "scheduler-info",
            dataEndpoint = "http://127.0.0.1/results",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 200L),
            jobs = listOf(job),
        )
        // SCREEN_ON is stored under id 42 before scheduling, so it is in place when the job runs.
        sharedData.setTriggerType("SCREEN_ON", task.id)
        val finished = CountDownLatch(1)
        val results = ArrayList<Any?>()
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }

        ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository)
            .scheduleTask(task, false)

        assertTrue(finished.await(5, TimeUnit.SECONDS))
        val result = results.single() as SchedulerInfoResult
        assertEquals(42L, result.taskId)
        assertEquals("SCHEDULER_INFO", result.jobType)
        assertEquals("SCREEN_ON", result.triggerType)
        // After it finishes, the task is expected to be back in READY and not left STARTED.
        assertEquals(TaskState.READY, task.state)
        assertTrue(reported.isEmpty())
    }
}
