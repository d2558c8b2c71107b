package videotest

import android.os.Handler
import net.alletec.IpResolver
import network.EventRecorder
import task.stats.DateTimeRepository
import java.util.concurrent.Executor

/**
 * Headless video test player around a player of type [T]: tracks load, buffering and playing
 * time, logs the test's events, resolves the host it plays from and builds the test's result.
 * Plays until the resource's duration has passed (timed from the first frame) or the video ends.
 */
abstract class BaseVideoPlayer<T>(
    private val dateTimeRepository: DateTimeRepository,
    private val eventRecorder: EventRecorder,
    val handler: Handler,
    private val ipResolver: IpResolver,
    private val executor: Executor
) {
    /** Told how the playback goes. */
    interface Callback {
        fun onIdle()
        fun onBuffering()
        fun onReady()
        fun onUpdate(result: VideoResult)
        fun onFinished(result: VideoResult)
        fun onError(error: Exception)
        fun onInterrupted()
    }

    var callback: Callback? = null
    var videoResourceId = ""

    /** Elapsed-realtime of the first frame; 0 until it is rendered. */
    var startTimeMillis = 0L

    private var routine = VideoRoutine.UNKNOWN
    private var durationMs = 0L
    private var loadStartMillis = 0L
    private var startedAt = 0L
    /**
     * -1 until the first READY; only that first READY sets it, so READY after a rebuffer never
     * overwrites it. A test that never gets ready reports -1.
     */
    private var loadTime = -1L
    private var bufferTime = 0L
    /**
     * 0 means not buffering; repeated BUFFERING keeps the first start. Example: BUFFERING at 1000
     * ms, READY at 1400 ms adds 400 ms to bufferTime.
     */
    private var bufferingSince = 0L
    /**
     * Written on the executor thread and read by createResult on the player thread. Stays empty
     * until resolve returns, and also when it returns null.
     */
    @Volatile
    private var host = ""
    @Volatile
    private var ip = ""

    /** Reports progress every second and stops the test once its duration has played. */
    val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            updateStatus()
            // With durationMs 0 this never stops the test; the test then ends through stop()
            // called elsewhere.
            if (durationMs > 0 && dateTimeRepository.elapsedRealtime() - startTimeMillis >= durationMs) {
                stop()
            } else {
                // Reschedules itself every 1000 ms on the player's handler until the test stops.
                handler.postDelayed(this, 1000)
            }
        }
    }

    /** Starts timing the load of [videoResource] and resolves its host off the player thread. */
    protected fun startLoading(videoResource: VideoResource) {
        routine = videoResource.routine
        durationMs = videoResource.durationMs
        loadStartMillis = dateTimeRepository.elapsedRealtime()
        // Wall-clock start for the result. The intervals use elapsedRealtime, so clock changes
        // don't skew them.
        startedAt = dateTimeRepository.currentTimeMillis()
        logEvent(this, "VIDEO_LOADING")
        // The lookup runs on the executor so the player thread never blocks on it.
        executor.execute {
            ipResolver.resolve(videoResource.url)?.let {
                host = it.host
                ip = it.ip
            }
        }
    }

    /** Times buffering and loading from the player's state changes. */
    fun setState(state: PlayerState) {
        val now = dateTimeRepository.elapsedRealtime()
        if (state == PlayerState.BUFFERING && bufferingSince == 0L) {
            bufferingSince = now
        } else if (state == PlayerState.READY) {
            if (loadTime < 0) loadTime = now - loadStartMillis
            if (bufferingSince != 0L) bufferTime += now - bufferingSince
            bufferingSince = 0L
        }
    }

    fun createResult(): VideoResult = VideoResult(
        startedAt, loadTime, bufferTime, videoResourceId, routine, host, ip,
        if (startTimeMillis == 0L) 0L else dateTimeRepository.elapsedRealtime() - startTimeMillis
    )

    /** Hands the test's data so far to the callback. */
    fun updateStatus() {
        callback?.onUpdate(createResult())
    }

    /** Ends the test, reporting its result. */
    abstract fun stop()

    companion object {
        /** Records [name] in the player's event log, timed from the load start. */
        @JvmStatic
        fun logEvent(player: BaseVideoPlayer<*>, name: String) {
            // Event times are relative to loadStartMillis, which is 0 before startLoading.
            player.eventRecorder.record(name, null, player.dateTimeRepository.elapsedRealtime() - player.loadStartMillis)
        }
    }
}
