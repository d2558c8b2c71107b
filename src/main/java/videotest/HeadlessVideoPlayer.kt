/*
 * Runs one video test with no screen attached, on a looper the caller supplies. prepare builds an
 * ExoVideoPlayer whose Handler posts to that looper, gives it the shared callback and loads the
 * video. play then starts playback and, when called on that looper's own thread, blocks in
 * Looper.loop. Every player event is passed on to the result processor. The three terminal events
 * also release the player and quit the stored looper, which is what lets play return. prepare must
 * come first, because without it play finds no player or looper.
 */
package videotest

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import app.video2.ExoVideoPlayer
import net.alletec.IpResolver
import task.stats.DateTimeRepository
import video.EventRecorderFactory
import java.util.concurrent.Executor

/**
 * Plays a video test without a screen on the calling thread's looper: [prepare] loads the video,
 * [play] starts it and runs the looper until the test finishes, fails or is interrupted; the
 * player's events go to the result processor.
 */
class HeadlessVideoPlayer(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val eventRecorderFactory: EventRecorderFactory,
    private val ipResolver: IpResolver,
    private val executor: Executor,
    private val listenerFactory: PlayerVideoEventListenerFactory,
    private val versionChecker: ExoPlayerVersionChecker,
    private val resultProcessor: VideoTestResultProcessor
) {
    /**
     * Null until prepare succeeds, because it is assigned only after loadVideo returns, so a
     * throwing constructor or load leaves it unset.
     */
    var player: BaseVideoPlayer<*>? = null
        private set

    private var looper: Looper? = null

    /** Ends the looper run once the test is over, after the processor has been told. */
    private val callback = object : BaseVideoPlayer.Callback {
        override fun onIdle() = resultProcessor.onIdle()
        override fun onBuffering() = resultProcessor.onBuffering()
        override fun onReady() = resultProcessor.onReady()
        override fun onUpdate(result: VideoResult) = resultProcessor.onUpdate(result)

        override fun onFinished(result: VideoResult) {
            resultProcessor.onFinished(result)
            (player as? ExoVideoPlayer)?.releasePlayer()
            // The processor hears the result before the player is released. quitSafely lets
            // messages that are already due run before Looper.loop in play returns.
            looper?.quitSafely()
        }

        override fun onError(error: Exception) {
            resultProcessor.onError(error)
            (player as? ExoVideoPlayer)?.releasePlayer()
            looper?.quitSafely()
        }

        override fun onInterrupted() {
            resultProcessor.onInterrupted()
            (player as? ExoVideoPlayer)?.releasePlayer()
            looper?.quitSafely()
        }
    }

    fun prepare(videoResource: VideoResource, looper: Looper) {
        this.looper = looper
        // Each prepare gets a fresh event recorder from the factory.
        val exoVideoPlayer = ExoVideoPlayer(context, dateTimeRepository, eventRecorderFactory.create(), Handler(looper),
            ipResolver, executor, listenerFactory, versionChecker)
        exoVideoPlayer.callback = callback
        exoVideoPlayer.loadVideo(videoResource)
        player = exoVideoPlayer
    }

    /** Starts the prepared video; on its own looper's thread, runs that looper until the test ends. */
    fun play() {
        (player as? ExoVideoPlayer)?.play()
        // On any other thread play returns at once, and events arrive only if the looper's own
        // thread is already looping.
        if (looper == Looper.myLooper()) {
            Looper.loop()
        }
    }
}
