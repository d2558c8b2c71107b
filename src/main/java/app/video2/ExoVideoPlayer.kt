/*
 * Plays one progressive video through ExoPlayer for a playback test and reports progress through
 * the callback and helpers from BaseVideoPlayer. The expected order is loadVideo, which builds the
 * media source and a muted, paused player, then play, which attaches the source and starts
 * playback, and finally stop or releasePlayer. exoPlayer and mediaSource are set by loadVideo and
 * cleared by releasePlayer. After a release, play does nothing and stop skips its player calls.
 * ExoPlayerVersionChecker decides which listeners are used, and registration and removal make the
 * same checks.
 */
package app.video2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import net.alletec.IpResolver
import network.EventRecorder
import videotest.BaseVideoPlayer
import videotest.VideoResource
import task.stats.DateTimeRepository
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import java.util.concurrent.Executor

internal class ExoVideoPlayer(
    private val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventRecorder,
    private val timerHandler: Handler,
    ipHostDetector: IpResolver,
    executor: Executor,
    playerVideoEventListenerFactory: PlayerVideoEventListenerFactory,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker
) : BaseVideoPlayer<ExoPlayer>(
    dateTimeRepository,
    eventRecorder, timerHandler,
    ipHostDetector, executor
) {

    private var mediaSource: MediaSource? = null
    private var exoPlayer: ExoPlayer? = null

    /**
     * Ends the test on demand. The result is built and delivered before releasePlayer clears the
     * player. PlayerEventListener runs the same finish steps when playback reaches its end.
     */
    override fun stop() {
        exoPlayer?.let {
            it.pause()
            it.stop()
        }

        logEvent(this, "VIDEO_FINISHED")
        val result = createResult()
        callback?.onFinished(result)
        updateStatus()
        releasePlayer()
    }

    fun createMediaSource(context: Context, uri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, "fieldmeter-sdk")
        val extractorsFactory = DefaultExtractorsFactory()
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        // The bandwidth meter is the transfer listener, so bytes read through this data source
        // feed its estimate.
        val dataSourceFactory = DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory().setUserAgent(userAgent))
            .setTransferListener(bandwidthMeter)

        // Both branches build a progressive source from the same factories. The older branch also
        // sets a DRM provider and a default load error policy. It checks whether to keep loading
        // every 1048576 bytes, which is 1 MiB.
        return if (exoPlayerVersionChecker.useNewApi()) {
            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            val loadErrorPolicy = DefaultLoadErrorHandlingPolicy()
            val mediaItem = MediaItem.fromUri(uri)

            // A DRM configuration on API 18+ gets its own session manager, otherwise DRM is unsupported
            val provider = DefaultDrmSessionManagerProvider()

            ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setDrmSessionManagerProvider(provider)
                .setLoadErrorHandlingPolicy(loadErrorPolicy)
                .setContinueLoadingCheckIntervalBytes(1048576)
                .createMediaSource(mediaItem)
        }
    }

    fun createExoPlayer(context: Context, looper: Looper?): ExoPlayer {
        val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)
        // The arguments are minBufferMs, maxBufferMs, bufferForPlaybackMs and
        // bufferForPlaybackAfterRebufferMs. The player aims to hold 50 s of media, starts once 2.5
        // s is buffered and needs 5 s after a rebuffer.
        val loadControl = DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(
            50000,
            50000,
            2500, 5000
        ).build()
        val playerBuilder = ExoPlayer.Builder(context).apply {
            setLoadControl(loadControl)
            if (looper != null) setLooper(looper)
        }
        return playerBuilder.build()
    }

    fun loadVideo(videoResource: VideoResource) {
        val url = videoResource.url
        videoResourceId = videoResource.id
        val uri = Uri.parse(url)
        startLoading(videoResource)
        mediaSource = createMediaSource(context, uri)

        // The player is built on timerHandler's looper, so its listener callbacks arrive on that
        // handler's thread.
        exoPlayer = createExoPlayer(context, timerHandler.looper).apply {
            // The first check adds eventListener for the new API and playerListener otherwise. The
            // second adds videoListener, or playerListener if that check fails.
            if (exoPlayerVersionChecker.useNewApi()) {
                addListener(eventListener)
            } else {
                addListener(playerListener)
            }
            if (exoPlayerVersionChecker.useVideoListener()) {
                addListener(videoListener as Player.Listener)
            } else {
                addListener(playerListener)
            }
            // The player is muted and does not play on its own, so nothing plays until play is
            // called.
            setVolume(0f)
            setPlayWhenReady(false)
        }
    }

    /** Starts playing the loaded video. */
    fun play() {
        // This returns without effect if loadVideo has not run or the player has been released.
        val source = mediaSource ?: return
        exoPlayer?.apply {
            setMediaSource(source)
            prepare()
            playWhenReady = true
        }
        updateStatus()
    }

    /**
     * Removes the listeners that loadVideo added, using the same version checks. It then clears
     * both fields so later play and stop calls skip the player.
     */
    fun releasePlayer() {
        exoPlayer?.let { exoPlayer ->
            exoPlayer.release()
            if (exoPlayerVersionChecker.useNewApi()) {
                exoPlayer.removeListener(eventListener)
            } else {
                exoPlayer.removeListener(playerListener)
            }
            if (exoPlayerVersionChecker.useVideoListener()) {
                exoPlayer.removeListener(videoListener as Player.Listener)
            } else {
                exoPlayer.removeListener(playerListener)
            }
        }
        exoPlayer = null
        mediaSource = null
    }

    private val eventListener = ExoEventListener()
    private val playerListener = PlayerEventListener(this)
    /**
     * This lambda runs when the factory's listener fires. It logs the start and the first frame,
     * records the start time with elapsedRealtime, a monotonic clock, and schedules timerRunnable
     * after 1000 ms.
     */
    private val videoListener = playerVideoEventListenerFactory.createVideoListener {
        logEvent(this, "VIDEO_STARTED")
        logEvent(this, "FIRST_FRAME")
        updateStatus()
        startTimeMillis = SystemClock.elapsedRealtime()
        handler.postDelayed(timerRunnable, 1000)
    }
}
