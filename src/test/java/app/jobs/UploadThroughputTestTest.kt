/*
 * Runs one UploadThroughputTest job in a Task scheduled on an ExecutorTaskScheduler. runTask
 * collects every job result through the Task listener and blocks on a latch that onTaskFinished
 * counts down. It then requires exactly one result. One test uploads to a LoopbackHttpServer and
 * maps the record to JSON. The other closes the server before the run, so nothing listens on the
 * URL, and expects the error status with zero bytes.
 */
package app.jobs

import android.app.Application
import app.config.ThroughputUploadTestConfig
import app.config2.Task
import app.convert2.ThroughputUploadResult
import app.crash.CrashReporter
import app.device2.ReportingThreadPoolExecutor
import app.measurement.TestSize
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import common.JobIdFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import results.ThroughputResultRecord
import task.stats.DateTimeRepository
import testserver.LoopbackHttpServer
import throughput.ErrorCode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The upload throughput job, run in a task, posts to the loopback server and maps what it measured. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadThroughputTestTest {

    /**
     * A crash reporter that discards everything. ReportingThreadPoolExecutor needs one.
     */
    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    private fun runTask(url: String): ThroughputResultRecord {
        val dateTimeRepository = DateTimeRepository()
        // A single POST config at the given URL with the MICRO_TEST size. The first test compares
        // the bytes moved against that size's upload byte count.
        val config = ThroughputUploadTestConfig(url, "POST", 2_000L, 0, 0L, TestSize.MICRO_TEST, 100)
        // The job calls this lambda to get its configs, and it always supplies this one config.
        val job = UploadThroughputTest({ listOf(config) }, Executors.defaultThreadFactory(), JobIdFactory())
        val task = Task(9L, "upload", "http://127.0.0.1/results",
            TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), listOf(job))
        // The listener fills this list on the scheduler's side, and the test reads it only after
        // the latch opens. CountDownLatch makes any write done before countDown visible once await
        // returns.
        val results = ArrayList<Any?>()
        val finished = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }
        ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository).scheduleTask(task, false)
        // The wait is capped at 30 seconds, so a task that never finishes fails the assertion
        // instead of hanging the test.
        assertTrue(finished.await(30, TimeUnit.SECONDS))
        // single() throws unless exactly one job result arrived, so a missing or extra
        // onJobFinished call fails the test here.
        return results.single() as ThroughputResultRecord
    }

    @Test
    fun uploadMovesTheTestSizeAndMapsItsSpeed() {
        LoopbackHttpServer().use { server ->
            val record = runTask(server.url() + "/upload")
            // The record must report at least the MICRO_TEST upload byte count as moved.
            assertTrue(record.testSize >= TestSize.MICRO_TEST.uploadByteCount)
            val json = ThroughputUploadResult().map(record)
            // A status of 0 in the mapped JSON marks the completed upload.
            assertEquals(0, json.getInt("THROUGHPUT_UPLOAD_TEST_STATUS"))
            assertEquals("THROUGHPUT_UPLOAD", json.getString("job_type"))
        }
    }

    @Test
    fun serverDownEndsInTheErrorStatus() {
        // The server is closed inside use before its URL is used, so the upload targets a loopback
        // port with no server behind it.
        val url = LoopbackHttpServer().use { it.url() + "/upload" }
        val record = runTask(url)
        assertEquals(ErrorCode.ERROR.value, record.testStatus)
        // Nothing was uploaded, so the recorded size stays at 0.
        assertEquals(0L, record.testSize)
    }
}
