/*
 * Plays a test video with ExoPlayer on the base class's handler thread and turns player callbacks
 * into the test's events and measurements. setupPlayer builds a muted player from bufferSettings
 * and exoPlayerConfig. startPlayback then sets a media source, chosen from the URL's inferred
 * type, and starts playing. Playback state changes drive initialisation, buffering and completion
 * in the base class, while the analytics listener accumulates format, bitrate, bytes and loading
 * changes. fillMeasurement copies those totals into the result before releasePlayer drops the
 * player.
 */
package videoplayer

import videotest.VideoResource
import android.content.Context
import android.net.Uri
import android.os.HandlerThread
import app.config.AdaptiveConfig
import app.device2.DeviceSdk
import app.player.DataSourceFactoryProvider
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import app.telephony.NetworkStateMonitor
import app.video2.VideoStartedAction
import checker.DependenciesChecker
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import exoplayer.MediaSourceType
import http.HttpHeaderProvider
import jobconfig.JobConfig
import task.stats.DateTimeRepository
import videotest.NetworkInfoProvider
import java.util.concurrent.ThreadFactory

/**
 * Video test player on ExoPlayer: builds the player from the test's buffer and adaptive settings,
 * plays the resource muted and measures start-up, buffering, bytes, format and frames.
 */
class ExoPlayerVideoPlayer(
    context: Context,
    networkInfoProvider: NetworkInfoProvider,
    networkStateRepository: NetworkStateMonitor,
    private val deviceSdk: DeviceSdk,
    private val jobConfig: JobConfig?,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    private val dependenciesChecker: DependenciesChecker,
    private val eventListenerFactory: PlayerVideoEventListenerFactory,
    private val dataSourceFactoryProvider: DataSourceFactoryProvider,
    dateTimeRepository: DateTimeRepository,
    private val headerProvider: HttpHeaderProvider,
    threadFactory: ThreadFactory,
    threadProvider: (String) -> HandlerThread
) : VideoPlayer(context, networkInfoProvider, networkStateRepository, dateTimeRepository, threadFactory, threadProvider) {

    /**
     * Passed to the load control by position: the minimum buffer, the maximum buffer, the buffer
     * needed before playback starts, and the buffer needed before it resumes after a rebuffer, all
     * in milliseconds. The array needs at least four entries.
     */
    var bufferSettings = intArrayOf(
        DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
    )
    var exoPlayerConfig: AdaptiveConfig? = null
    var playerName = ""
    var playerCreatedListener: VideoPlayer.PlayerCreatedListener? = null

    private var exoPlayer: ExoPlayer? = null
    private var format: Format? = null
    private var maxBitrate = 0
    private var totalBytes = 0L
    private var bitrateSum = 0.0
    private var bitrateCount = 0
    private var resolutionSwitches = 0
    private var playbackStart = 0L

    /**
     * The type comes only from the URL, as ExoPlayer infers it. Anything not recognised as DASH or
     * HLS, SmoothStreaming included, is played as a progressive file, and a resource without a URL
     * gives null.
     */
    override fun getMediaSourceType(videoResource: VideoResource): MediaSourceType? {
        if (!videoResource.hasUrl()) return null
        return when (Util.inferContentType(Uri.parse(videoResource.url))) {
            C.CONTENT_TYPE_DASH -> MediaSourceType.DASH
            C.CONTENT_TYPE_HLS -> MediaSourceType.HLS
            else -> MediaSourceType.PROGRESSIVE
        }
    }

    override fun setupPlayer() {
        val config = exoPlayerConfig
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(bufferSettings[0], bufferSettings[1], bufferSettings[2], bufferSettings[3])
            .build()
        // Without an adaptive config, the track selection, the screen-size limits and the initial
        // bandwidth estimate all keep ExoPlayer's defaults.
        val trackSelectionFactory = if (config != null) {
            AdaptiveTrackSelection.Factory(
                config.minDurationForQualityIncreaseMs, config.maxDurationForQualityDecreaseMs,
                config.minDurationToRetainAfterDiscardMs, config.bandwidthFraction
            )
        } else {
            AdaptiveTrackSelection.Factory()
        }
        val trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
        if (config != null && config.ignoreDeviceScreenResolution) {
            // Clearing the viewport constraints lets the selector choose tracks larger than the
            // screen.
            trackSelector.setParameters(trackSelector.buildUponParameters().clearViewportSizeConstraints())
        }
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).apply {
            if (config != null) setInitialBitrateEstimate(config.initialBitrateEstimate)
        }.build()
        // Using the handler thread's looper delivers all player callbacks on the same thread as
        // the base class's timeouts, progress reports and finishTest, so the state they share is
        // touched from one thread.
        val player = ExoPlayer.Builder(context)
            .setLooper(handlerThread.looper)
            .setLoadControl(loadControl)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter)
            .build()
        player.addListener(playerListener)
        player.addListener(eventListenerFactory.createVideoListener(VideoStartedAction { onFirstFrame() }) as Player.Listener)
        player.addAnalyticsListener(analyticsListener)
        player.volume = 0f
        exoPlayer = player
        addEvent("PLAYER_CREATED", playerName)
        playerCreatedListener?.onPlayerCreated(player)
    }

    override fun startPlayback(videoResource: VideoResource) {
        monitorHandler.post {
            // Does nothing if the player has not been set up yet or has already been released.
            val player = exoPlayer ?: return@post
            player.setMediaSource(createMediaSource(videoResource))
            player.prepare()
            player.playWhenReady = true
        }
    }

    private fun createMediaSource(videoResource: VideoResource): MediaSource {
        // Copies the provider's headers so that adding the User-Agent leaves the provider's map
        // untouched. A configured user agent replaces any User-Agent the provider gave.
        val headers = HashMap(headerProvider.headers())
        jobConfig?.userAgent?.let { headers["User-Agent"] = it }
        val dataSourceFactory = dataSourceFactoryProvider.createDataSourceFactory().setDefaultRequestProperties(headers)
        val mediaItem = MediaItem.fromUri(videoResource.url)
        return when (getMediaSourceType(videoResource)) {
            MediaSourceType.DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            MediaSourceType.HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            else -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
    }

    private fun onFirstFrame() {
        // Only the first frame counts. timeToFirstFrame stays -1 until then, and resetState sets
        // it back to -1.
        if (timeToFirstFrame < 0) {
            timeToFirstFrame = elapsed()
            addEvent("FIRST_FRAME", null)
        }
    }

    override fun reportProgress() {
        val player = exoPlayer ?: return
        val position = player.currentPosition
        videoTestListener?.onVideoCurrentPositionUpdate(position)
        // A testLength of 0 or less means no time limit, so only the end of the video, an error or
        // a timeout ends the test. For example, a testLength of 30000 finishes the test at the
        // first progress report at or past a position of 30 s.
        if (testLength > 0 && position >= testLength) {
            testCompleted = true
            finishTest()
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Buffering before the first READY is part of start-up, not a stall, so it is not
                // counted.
                Player.STATE_BUFFERING -> if (initialised && !isBuffering) startBuffering()
                Player.STATE_READY -> {
                    if (!initialised) {
                        initialised = true
                        playbackStart = elapsed()
                        // The value is milliseconds since initialisation started. elapsed() is now
                        // minus startTime, so subtracting initialisationStartTime - startTime
                        // leaves now minus initialisationStartTime. For example, startTime 1000,
                        // initialisationStartTime 1200 and now 2500 give 1500 - 200 = 1300.
                        addEvent("VIDEO_INITIALISED", (elapsed() - (initialisationStartTime - startTime)).toString())
                        videoTestListener?.onVideoInitialised()
                    } else if (isBuffering) {
                        endBuffering()
                    }
                    videoTestListener?.onVideoReady()
                }
                Player.STATE_ENDED -> {
                    addEvent("VIDEO_ENDED", null)
                    videoTestListener?.onVideoEnded()
                    testCompleted = true
                    finishTest()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            setError(error.errorCodeName)
            finishTest()
        }

        // Reports with zero width are ignored. Every other size report adds one, the first one
        // included.
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            if (videoSize.width > 0) {
                resolutionSwitches++
                addEvent("VIDEO_SIZE", "${videoSize.width}x${videoSize.height}")
            }
        }
    }

    private val analyticsListener = object : AnalyticsListener {
        override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
            val newFormat = mediaLoadData.trackFormat ?: return
            // Keeps the format of video or default-type loads. A format of another type, such as
            // audio, is taken only while none is held, and the next video format replaces it.
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO || mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || format == null) {
                format = newFormat
            }
            // Bitrate statistics use only video or default-type formats with a known positive
            // bitrate, in bits per second, counted once per format change.
            if (newFormat.bitrate > 0 && (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO || mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT)) {
                maxBitrate = maxOf(maxBitrate, newFormat.bitrate)
                bitrateSum += newFormat.bitrate
                bitrateCount++
            }
        }

        override fun onLoadCompleted(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData
        ) {
            // Sums the bytes of every completed load, whatever its track or data type.
            totalBytes += loadEventInfo.bytesLoaded
        }

        override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
            // Appends entries of the form "elapsedMs:isLoading", separated by "|"; for example,
            // "120:true|4800:false".
            bufferingUpdates.append(if (bufferingUpdates.isEmpty()) "" else "|").append(elapsed()).append(':').append(isLoading)
        }
    }

    override fun fillMeasurement(info: VideoMeasurementInfo) {
        val player = exoPlayer
        info.totalBytes = totalBytes
        // Adaptive means any type other than progressive, judged again from videoUrl.
        info.isAdaptive = getMediaSourceType(VideoResource(videoUrl)) != MediaSourceType.PROGRESSIVE
        info.resolutionSwitches = resolutionSwitches
        // Playback time runs from the first READY, and is 0 if that never came.
        info.playbackDuration = if (initialised) elapsed() - playbackStart else 0L
        val metrics = context.resources.displayMetrics
        // Formatted as width x height, then density in dpi, then SDK level, separated by colons;
        // for example, "1080x2340:440:33".
        info.screenInfo = "${metrics.widthPixels}x${metrics.heightPixels}:${metrics.densityDpi}:${deviceSdk.sdkInt}"
        info.ignoredScreenResolution = exoPlayerConfig?.ignoreDeviceScreenResolution ?: false
        format?.let {
            info.bitrate = it.bitrate.toLong()
            info.mime = it.sampleMimeType ?: it.containerMimeType ?: ""
            info.codec = it.codecs ?: ""
            info.videoWidth = it.width
            info.videoHeight = it.height
        }
        if (player != null) {
            // An unknown duration, C.TIME_UNSET, is reported as -1.
            info.videoDuration = if (player.duration == C.TIME_UNSET) -1L else player.duration
            val counters = player.videoDecoderCounters
            val frameRate = format?.frameRate?.toDouble() ?: -1.0
            // Bitrates are converted from bits to kilobits per second. For example, formats of
            // 1,000,000 and 3,000,000 give an average of 2000.0 and a maximum of 3000.0. Without
            // decoder counters the frame counts are 0, and without a format the frame rate is -1.
            info.playbackStats = PlaybackStats(
                if (bitrateCount > 0) bitrateSum / bitrateCount / 1000.0 else 0.0, frameRate, maxBitrate / 1000.0,
                counters?.droppedBufferCount ?: 0, counters?.renderedOutputBufferCount ?: 0,
                counters?.skippedOutputBufferCount ?: 0
            )
        }
    }

    override fun releasePlayer() {
        // Clearing exoPlayer afterwards makes later progress reports and playback starts do
        // nothing.
        exoPlayer?.let {
            it.removeListener(playerListener)
            it.removeAnalyticsListener(analyticsListener)
            it.release()
        }
        exoPlayer = null
    }
}
