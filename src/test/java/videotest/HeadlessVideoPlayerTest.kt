/*
 * Plays a file from a LoopbackHlsServer through HeadlessVideoPlayer and reads the outcome through
 * a VideoTestResultProcessor callback. The player is prepared and started on a separate thread
 * that has its own Looper. The test thread waits on the Outcome latch and advances the Robolectric
 * clock between waits. A file the server has must end in onTestCompleted, and a missing file must
 * end in onTestInterrupted with a load time of -1.
 */
package videotest

import android.app.Application
import android.net.Uri
import android.os.Looper
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import net.alletec.IpResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import task.stats.DateTimeRepository
import testserver.LoopbackHlsServer
import video.EventRecorderFactory
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The headless video player plays the loopback file on its own looper thread and hands the result
 * processor a completed test; a missing file ends as an interrupted test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadlessVideoPlayerTest {

    /**
     * Records whichever of completed or interrupted arrives; either one releases the latch, and
     * data updates are ignored.
     */
    private class Outcome : VideoTestResultProcessor.Callback {
        val ended = CountDownLatch(1)
        var completed: VideoResult? = null
        var interrupted: VideoResult? = null

        override fun onTestDataUpdate(videoTestData: VideoResult) {}

        override fun onTestCompleted(videoTestData: VideoResult) {
            completed = videoTestData
            ended.countDown()
        }

        override fun onTestInterrupted(videoTestData: VideoResult) {
            interrupted = videoTestData
            ended.countDown()
        }
    }

    private fun play(url: String): Outcome {
        val resolver = object : IpResolver {
            override fun resolve(host: String): IpResolver.ResolveResult {
                // The resolver is given a URL, so its host part is parsed out before the lookup;
                // the returned address becomes the result's secondKey, checked as 127.0.0.1.
                val address = InetAddress.getByName(Uri.parse(host).host)
                return IpResolver.ResolveResult(address.hostAddress!!, address.hostName)
            }
        }
        val checker = ExoPlayerVersionChecker()
        val processor = VideoTestResultProcessor()
        val outcome = Outcome()
        processor.callback = outcome
        val player = HeadlessVideoPlayer(RuntimeEnvironment.getApplication(), DateTimeRepository(), EventRecorderFactory(),
            resolver, Executors.newSingleThreadExecutor(), PlayerVideoEventListenerFactory(checker), checker, processor)
        Thread {
            Looper.prepare()
            // The player is prepared with this thread's own Looper, created just above.
            player.prepare(VideoResource(url, 3000L, VideoRoutine.CLOUDFRONT), Looper.myLooper()!!)
            player.play()
        }.start()
        // The player's looper waits on the frozen clock: move it on until the test ends.
        var rounds = 0
        // Each round waits 20 ms of real time and then moves the shadow clock 50 ms, for up to
        // 1,000 rounds, about 50 s of clock time. If nothing ends the test in that time, the
        // outcome comes back empty and the caller's non-null assertion throws.
        while (!outcome.ended.await(20, TimeUnit.MILLISECONDS) && rounds++ < 1000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        }
        return outcome
    }

    @Test
    fun playsTheFileToItsEndAndCompletesTheTest() {
        LoopbackHlsServer(2).use { server ->
            val result = play(server.progressiveUrl()).completed!!
            assertSame(VideoRoutine.CLOUDFRONT, result.routine)
            // The result's uniqueId is expected to be the exact URL that was played.
            assertEquals(server.progressiveUrl(), result.uniqueId)
            assertEquals("127.0.0.1", result.secondKey)
            assertTrue(result.loadTime >= 0)
        }
    }

    @Test
    fun missingFileInterruptsTheTest() {
        LoopbackHlsServer(1).use { server ->
            val outcome = play(server.progressiveUrl().replace("audio.aac", "missing.aac"))
            assertEquals(null, outcome.completed)
            assertEquals(-1L, outcome.interrupted!!.loadTime)
        }
    }
}
