/*
 * Drives the video job end to end under Robolectric. runVideoTask fakes a connected Wi-Fi network,
 * replaces the video config with one HLS item at the given URL, and builds the job through the job
 * factory. It then schedules the job in a Task whose listener writes into an Outcome. While the
 * task runs, a loop polls the Outcome's latch and steps the shadow system clock. The tests inspect
 * the VideoResult.Complete, and the success case also maps it to JSON and back.
 */
package app.jobs

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.config.MeasurementConfig
import app.config.VideoConfigItem
import app.config2.Task
import app.convert2.VideoPlaybackResult
import app.device2.ReportingThreadPoolExecutor
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import results.VideoResult
import task.stats.DateTimeRepository
import testserver.LoopbackHlsServer
import video.measurement.VideoManifest
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The ExoPlayer video job, made by the job factory and run in a task by the executor scheduler, plays the loopback HLS stream
 * and reports its measurement; a missing stream ends with the player's error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoMeasurementTaskTest {

    /**
     * The listener writes these fields from the scheduler's side. The tests read result and error
     * only after finished has opened.
     */
    private class Outcome {
        val finished = CountDownLatch(1)
        var result: Any? = null
        var error: String? = null
    }

    private fun runVideoTask(url: String): Outcome {
        val app = RuntimeEnvironment.getApplication()
        // ACCESS_NETWORK_STATE is the permission the platform requires before ConnectivityManager
        // reports the active network.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Sets the active network to a connected, available Wi-Fi network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val defaults = MeasurementConfig.DefaultConfigFactory.create()
        // A single HLS item at the given URL, tagged CLOUDFRONT, which the success test expects
        // back as platformTested. The testLength of 3000 ms is the lower bound checked on
        // KEY_TEST_DURATION.
        val config = defaults.copy(videoConfig = defaults.videoConfig.copy(
            items = listOf(VideoConfigItem(100, "ADAPTIVE", url, "CLOUDFRONT", VideoManifest.HLS, -1)),
            testLength = 3000L, globalTimeout = 20000L
        ))
        // The !! fails the test if the factory makes no job for TestType.VIDEO.
        val job = JobTestSupport.jobFactory(app, config, "http://127.0.0.1:1").create(TestType.VIDEO.name, "video")!!
        val dateTimeRepository = DateTimeRepository()
        val task = Task(9L, "video", "http://127.0.0.1/results",
            TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), listOf(job))
        val outcome = Outcome()
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { outcome.result = result }
            override fun onJobFailed(task: Task, jobName: String, error: String?) { outcome.error = error }
            override fun onTaskFinished(task: Task) { outcome.finished.countDown() }
        }
        ExecutorTaskScheduler(ReportingThreadPoolExecutor(JobTestSupport.crashReporter), dateTimeRepository).scheduleTask(task, true)
        // The player's threads wait on the frozen clock: move it on until the task ends.
        var rounds = 0
        // Each round waits up to 20 ms of real time, then moves the shadow clock 50 ms forward.
        // The && means rounds only counts rounds where the task is still running. rounds is tested
        // at 0 through 1500 and stops the loop at 1500, so there are at most 1500 advances, which
        // is 75 seconds of shadow time.
        while (!outcome.finished.await(20, TimeUnit.MILLISECONDS) && rounds++ < 1500) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        }
        // The outcome is returned whether or not the task finished. Each test checks that itself.
        return outcome
    }

    @Test
    fun taskPlaysTheLoopbackStreamAndReportsTheMeasurement() {
        LoopbackHlsServer(3).use { server ->
            val outcome = runVideoTask(server.playlistUrl())
            // A zero-timeout await only reads the latch. It is true only if onTaskFinished ran
            // during the polling loop.
            assertTrue(outcome.finished.await(0, TimeUnit.SECONDS))
            val result = outcome.result as VideoResult.Complete
            // 9 is the Task id that runVideoTask passes in.
            assertEquals(9L, result.taskId)
            assertEquals("VIDEO", result.jobType)
            assertEquals("CLOUDFRONT", result.platformTested)
            // The reported IP address is the loopback host the stream is served from.
            assertEquals("127.0.0.1", result.ipAddress)
            // events is also passed as the failure message, so a failed check prints what the
            // player logged.
            assertTrue(result.events, result.events.contains("VIDEO_INITIALISED") && result.events.contains("VIDEO_ENDED"))
            assertTrue(server.bytesSent() > 0)
            // The mapper's JSON carries each measurement under its own key: the bytes the player
            // loaded, the test's length, and no first frame (the stream is audio only).
            val json = VideoPlaybackResult().map(result)
            // For example, if the server sent 4000 bytes, the mapped total must lie between 1 and
            // 4000.
            assertTrue(json.toString(), json.getLong("KEY_TOTAL_BYTES") in 1..server.bytesSent())
            assertTrue(json.toString(), json.getLong("KEY_TEST_DURATION") >= 3000L)
            assertEquals(-1L, json.getLong("KEY_TIME_TO_FIRST_FRAME"))
            // Compared with zero tolerance, so the value must be exactly -1.0.
            assertEquals(-1.0, json.getDouble("KEY_INITIAL_BUFFER_TIME"), 0.0)
            // reverse must rebuild a result equal to the original, so map and reverse have to
            // cover the same fields.
            assertEquals(result, VideoPlaybackResult().reverse(json))
        }
    }

    @Test
    fun missingStreamEndsWithThePlayersError() {
        LoopbackHlsServer(1).use { server ->
            val outcome = runVideoTask(server.playlistUrl().replace("stream.m3u8", "missing.m3u8"))
            assertTrue(outcome.finished.await(0, TimeUnit.SECONDS))
            // The job still reports through onJobFinished with a Complete result, and the player's
            // error appears among its events.
            val result = outcome.result as VideoResult.Complete
            assertTrue(result.events, result.events.contains("ERROR_CODE_IO_BAD_HTTP_STATUS"))
        }
    }
}
