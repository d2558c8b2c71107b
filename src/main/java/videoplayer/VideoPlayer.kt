/*
 * Holds what every video test shares: its settings, state flags, timing, event record and
 * monitors, leaving the player-specific parts to subclasses. A handler thread is started at
 * construction, and monitorHandler posts to it. Timeouts, progress reports and finishTest all run
 * there, so the flags are written from one thread. scheduleTimeout posts a guarded error for each
 * phase, and startBuffering and endBuffering keep the buffering totals. finishTest runs once: it
 * stops everything, builds the measurement from the base state plus fillMeasurement, releases the
 * player and reports the result.
 */
package videoplayer

import videotest.VideoResource
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import app.telephony.NetworkStateMonitor
import com.google.android.exoplayer2.ExoPlayer
import connectivity.NetworkMonitor
import exoplayer.MediaSourceType
import app.net.MonitorState
import network.EventRecorder
import task.stats.DateTimeRepository
import testconfig.VideoTestConfig
import video.measurement.MeasurementSession
import videotest.NetworkInfoProvider
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A video test's player side: the test's state, phase timeouts, monitors and events, run on its
 * own handler thread; its traffic is sampled into its session. A subclass plays the video and fills in what it measured.
 */
abstract class VideoPlayer(
    val context: Context,
    private val networkInfoProvider: NetworkInfoProvider,
    val networkStateRepository: NetworkStateMonitor,
    val dateTimeRepository: DateTimeRepository,
    val threadFactory: ThreadFactory,
    threadProvider: (String) -> HandlerThread
) : MeasurementSession() {
    /** Told once the underlying player has been built. */
    interface PlayerCreatedListener {
        fun onPlayerCreated(player: ExoPlayer)
    }

    companion object {
        /**
         * Twitch streams are only resolved remotely; other platforms are when no local parser
         * version (a positive one) is configured.
         */
        @JvmStatic
        fun isRemoteResolutionEnabled(parserVersion: Int, platform: String): Boolean =
            platform == "TWITCH" || parserVersion <= 0
    }

    var videoTestListener: VideoTestListener? = null
    val isFinished = AtomicBoolean(false)
    lateinit var videoTestConfig: VideoTestConfig
    var platform = "UNKNOWN"
    var testLength = 0L
    var videoUrl = ""
    /**
     * Stored as the session's uptime start, the same clock that elapsed() and the timeouts use.
     */
    var startTime: Long
        get() = startUptimeMillis
        set(value) {
            startUptimeMillis = value
        }
    var initialisationStartTime = 0L
    var globalTimeout = 0L
    var initialisationTimeout = 0L
    var bufferingTimeout = 0L
    var videoInfoRequestTimeout = 0L
    var host = ""
    var ip = ""
    var networkChanged = false

    /**
     * Started here, so the thread runs from construction until finishTest quits it.
     */
    val handlerThread: HandlerThread = threadProvider("VIDEO-PLAYER-THREAD").apply { start() }
    val monitorHandler = Handler(handlerThread.looper)
    val eventRecorder = EventRecorder()
    val cellInfoMonitor = CellInfoMonitor(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
    var networkMonitor: NetworkMonitor? = null
    var trafficStatsMonitor: MonitorState? = null
    var progressThread: Thread? = null

    protected var errorName: String? = null
    protected var initialised = false
    protected var testCompleted = false
    protected var isBuffering = false
    protected var isSeeking = false
    protected var bufferingStart = 0L
    protected var bufferingTime = 0L
    protected var bufferingCount = 0L
    protected var timeToFirstFrame = -1L
    protected val bufferingUpdates = StringBuilder()

    /** Reports the playback position once a second until the test ends. */
    val progressRunnable = Runnable {
        try {
            // Posts reportProgress to the player thread rather than calling it, so the player is
            // read on its own thread. An interrupt during the sleep ends the loop.
            while (!isFinished.get() && !Thread.currentThread().isInterrupted) {
                Thread.sleep(1000L)
                monitorHandler.post { reportProgress() }
            }
        } catch (e: InterruptedException) {
            // the test ended
        }
    }

    /** Milliseconds since the test started. */
    fun elapsed(): Long = SystemClock.uptimeMillis() - startTime

    fun addEvent(name: String, value: String?) {
        // A value becomes one parameter named "value". A null value records the event with no
        // parameters, and the event is timed by elapsed().
        eventRecorder.record(name, value?.let { arrayOf(EventRecorder.Param(it, "value")) }, elapsed())
        videoTestListener?.onCustomEvent(CustomEvent(name, value))
    }

    fun setError(error: String) {
        // A later error replaces an earlier errorName. Any error marks the result as not
        // completed.
        errorName = error
        addEvent("ERROR", error)
        videoTestListener?.onVideoError(error)
    }

    /** Clears what an earlier run of this player measured. */
    fun resetState() {
        errorName = null
        initialised = false
        testCompleted = false
        isBuffering = false
        isSeeking = false
        bufferingTime = 0L
        bufferingCount = 0L
        timeToFirstFrame = -1L
        networkChanged = false
    }

    /** After [timeoutMs], ends the test with [name] as its error if the phase it guards is still on. */
    fun scheduleTimeout(timeoutMs: Int, name: String) {
        // A timeout of 0 or less disables that phase's guard. The name is also the message token,
        // so endBuffering can cancel the buffering timeout by name.
        if (timeoutMs <= 0) return
        monitorHandler.postAtTime({ onTimeout(name) }, name, SystemClock.uptimeMillis() + timeoutMs)
    }

    private fun onTimeout(name: String) {
        if (isFinished.get()) return
        // A phase's timeout fires only if that phase is still under way. For example,
        // INITIALISATION_TIMEOUT after the first READY does nothing, and neither does
        // VIDEO_INFO_REQUEST_TIMEOUT once a host is known. Unknown names never fire.
        val phaseOn = when (name) {
            "GLOBAL_TIMEOUT" -> true
            "INITIALISATION_TIMEOUT" -> !initialised
            "BUFFERING_TIMEOUT" -> isBuffering
            "SEEKING_TIMEOUT" -> isSeeking
            "VIDEO_INFO_REQUEST_TIMEOUT" -> host.isEmpty()
            else -> false
        }
        if (phaseOn) {
            setError(name)
            finishTest()
        }
    }

    /**
     * Ends the test once: stops the monitors and timeouts, releases the player and hands the
     * measurement to the listener. Runs on the player thread.
     */
    fun finishTest() {
        // Calls from other threads are re-posted to the player thread, so the shutdown always runs
        // on the thread where the state is written.
        if (Looper.myLooper() != handlerThread.looper) {
            monitorHandler.post { finishTest() }
            return
        }
        // Only the first caller gets past this check, so a timeout, the end of the video and stop
        // racing each other still report one result.
        if (!isFinished.compareAndSet(false, true)) return
        // The null token matches everything, so every pending timeout and posted progress report
        // is cleared.
        monitorHandler.removeCallbacksAndMessages(null)
        cellInfoMonitor.stop()
        networkMonitor?.stop()
        trafficStatsMonitor?.thread?.interrupt()
        progressThread?.interrupt()
        // Closes a stall that is still open so that its time is counted.
        if (isBuffering) endBuffering()
        val info = VideoMeasurementInfo()
        info.testCompleted = testCompleted && errorName == null
        info.timeToFirstFrame = timeToFirstFrame
        info.bufferingTime = bufferingTime
        info.bufferingCount = bufferingCount
        info.testDuration = elapsed()
        info.platform = platform
        // videoTestConfig is late-initialised and may never be set, so the URL and an empty
        // quality are used instead.
        info.resource = if (::videoTestConfig.isInitialized) videoTestConfig.resource else videoUrl
        info.requestedQuality = if (::videoTestConfig.isInitialized) videoTestConfig.quality else ""
        info.`interface` = networkInfoProvider.interfaceName()
        info.host = host
        info.ip = ip
        info.events = eventRecorder.buildReport()
        // Read under the list's lock. Each sample is written as "timestamp:rx:tx", and the samples
        // are joined with "|".
        synchronized(trafficSamples) {
            info.trafficEvents = trafficSamples.joinToString("|") { "${it.timestamp}:${it.traffic.rxBytes}:${it.traffic.txBytes}" }
        }
        info.bufferingUpdatesEvents = bufferingUpdates.toString()
        // The subclass fills in its part while the player still exists, because it reads the
        // player's duration and decoder counters. releasePlayer comes after.
        fillMeasurement(info)
        releasePlayer()
        // quitSafely lets messages that are already due run and then stops the thread. Later posts
        // to monitorHandler are dropped.
        handlerThread.quitSafely()
        videoTestListener?.onVideoMeasurementResult(info)
    }

    protected fun startBuffering() {
        isBuffering = true
        bufferingStart = SystemClock.uptimeMillis()
        bufferingCount++
        addEvent("BUFFERING_START", null)
        videoTestListener?.onBufferingStarted()
        scheduleTimeout(bufferingTimeout.toInt(), "BUFFERING_TIMEOUT")
    }

    protected fun endBuffering() {
        isBuffering = false
        monitorHandler.removeCallbacksAndMessages("BUFFERING_TIMEOUT")
        // Adds this stall's length; for example, a start at uptime 5000 and an end at 6200 add
        // 1200 ms.
        bufferingTime += SystemClock.uptimeMillis() - bufferingStart
        addEvent("BUFFERING_END", null)
        videoTestListener?.onBufferingEnded()
    }

    /** Type of media the resource is (DASH, HLS or a plain file); null when there is none. */
    abstract fun getMediaSourceType(videoResource: VideoResource): MediaSourceType?

    /** Builds the underlying player; runs on the player thread. */
    abstract fun setupPlayer()

    /** Starts playing [videoResource] on the player thread. */
    abstract fun startPlayback(videoResource: VideoResource)

    protected abstract fun reportProgress()

    protected abstract fun fillMeasurement(info: VideoMeasurementInfo)

    protected abstract fun releasePlayer()

    /** Ends the test now, as it stands. */
    fun stop() {
        addEvent("INTENTIONAL_INTERRUPT", null)
        finishTest()
    }
}
