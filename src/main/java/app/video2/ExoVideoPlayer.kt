package app.video2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import locationsync.n
import locationsync.p_2
import locationsync.r_2
import locationsync.v_2
import c4.k0_2
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.q_2
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.x_2
import app.callbacks.d_2
import app.callbacks.g0_2
import app.scheduling.j0_2
import app.scheduling.w
import m2.f_2
import net.alletec.IpResolver
import network.EventRecorder
import videotest.BaseVideoPlayer
import videotest.VideoResource
import task.stats.DateTimeRepository
import playercompat.ExoPlayerVersionChecker
import playercompat.PlayerVideoEventListenerFactory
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

    private var mediaSource: w? = null
    private var exoPlayer: k_2? = null

    /**
     * Stop halts the player, reports the finished result, then releases; releasing last keeps the
     * player available while the result is built.
     */
    override fun stop() {
        exoPlayer?.let {
            it.x()
            it.stop(false)
        }

        logEvent(this, "VIDEO_FINISHED")
        val result = createResult()
        callback?.onFinished(result)
        updateStatus()
        releasePlayer()
    }

    fun createMediaSource(context: Context, uri: Uri): w {
        val userAgent = k0_2.E(context, "fieldmeter-sdk")
        val extractorsFactory = f_2()
        val bandwidthMeter = p_2()
        val dataSourceFactory = r_2(context, userAgent, bandwidthMeter)

        // Newer player API builds the media source through its factory; the older path assembles
        // it by hand.
        return if (exoPlayerVersionChecker.useNewApi()) {
            j0_2.b_2(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(uri)
        } else {
            val listener = g0_2(extractorsFactory, 2)
            val drmSessionManager = Any()
            val loadErrorPolicy = v_2()
            val mediaItem = q_2.b(uri)
            val drmConfiguration = mediaItem.l.c

            // A DRM configuration on API 18+ gets its own session manager, otherwise DRM is unsupported
            val provider: l2.j_2 = if (drmConfiguration != null && k0_2.a >= 18) {
                synchronized(drmSessionManager) {
                    var manager: l2.b_2? = null
                    if (!k0_2.a(drmConfiguration, null)) {
                        manager = l2.d_2.b(drmConfiguration)
                    }
                    // Throws if the configuration check fails and no manager was created.
                    manager!!
                }
            } else {
                l2.j_2.a
            }

            j0_2(
                mediaItem,
                dataSourceFactory,
                listener,
                provider,
                loadErrorPolicy,
                1048576
            )
        }
    }

    fun createExoPlayer(context: Context, looper: Looper?): k_2 {
        val allocator = n()
        // Buffer settings: 50000 ms minimum and maximum, 2500 ms before playback starts and 5000
        // ms after a rebuffer.
        val loadControl = d_2(
            allocator,
            50000,
            50000,
            2500, 5000
        )
        val playerBuilder = ExoPlayer.c_2(context).apply {
            a(loadControl)
            // Without a looper the builder keeps its own default; with one, player events arrive
            // on the timer handler's thread.
            if (looper != null) setLooper(looper)
        }
        return playerBuilder.build()
    }

    fun loadVideo(videoResource: VideoResource) {
        val url = videoResource.url
        videoResourceId = videoResource.id
        val uri = Uri.parse(url)
        mediaSource = createMediaSource(context, uri)

        // Listener choice must mirror releasePlayer so each registered listener is later removed.
        exoPlayer = createExoPlayer(context, timerHandler.looper).apply {
            if (exoPlayerVersionChecker.useNewApi()) {
                addListener(eventListener)
            } else {
                addListener(videoListener as x_2.b_2)
            }
            if (exoPlayerVersionChecker.useVideoListener()) {
                addVideoListener(videoListener as VideoListener)
            } else {
                addListener(playerListener)
            }
            // Muted and not auto-playing, so playback starts only when requested elsewhere.
            setVolume(0f)
            setPlayWhenReady(false)
        }
    }

    /**
     * Safe to call repeatedly: with no player it only clears the fields.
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
                exoPlayer.removeVideoListener(videoListener as VideoListener)
            } else {
                exoPlayer.removeListener(videoListener as x_2.b_2)
            }
        }
        exoPlayer = null
        mediaSource = null
    }

    private val eventListener = ExoEventListener()
    private val playerListener = PlayerEventListener(this)
    /**
     * Runs on first rendered frame: logs start events, records the start time and schedules the
     * timer one second later.
     */
    private val videoListener = playerVideoEventListenerFactory.create {
        logEvent(this, "VIDEO_STARTED")
        logEvent(this, "FIRST_FRAME")
        updateStatus()
        startTimeMillis = SystemClock.elapsedRealtime()
        handler.postDelayed(timerRunnable, 1000)
    }
}
