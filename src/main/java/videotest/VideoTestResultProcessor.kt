package videotest

import app.jobs.VideoTestCallback

/**
 * Turns a headless player's events into the video job's test data: each update, the completed
 * test, or its interruption with the last data seen.
 */
class VideoTestResultProcessor : BaseVideoPlayer.Callback, VideoTestCallback {
    /** The job told about the test's data. */
    interface Callback {
        fun onTestDataUpdate(videoTestData: VideoResult)
        fun onTestCompleted(videoTestData: VideoResult)
        fun onTestInterrupted(videoTestData: VideoResult)
    }

    @Volatile
    var callback: Callback? = null

    /**
     * Kept so an error or interruption can still report the last partial data. Volatile because
     * the player thread and the job both use it.
     */
    @Volatile
    private var lastResult: VideoResult? = null

    /**
     * Set before the callback, so a later onTestFinished is not reported as an interruption.
     */
    @Volatile
    private var finished = false

    override fun onIdle() {}

    override fun onBuffering() {}

    override fun onReady() {}

    override fun onUpdate(result: VideoResult) {
        lastResult = result
        callback?.onTestDataUpdate(result)
    }

    override fun onFinished(result: VideoResult) {
        finished = true
        lastResult = result
        callback?.onTestCompleted(result)
    }

    override fun onError(error: Exception) {
        // Without any earlier update nothing is reported.
        lastResult?.let { callback?.onTestInterrupted(it) }
    }

    override fun onInterrupted() {
        lastResult?.let { callback?.onTestInterrupted(it) }
    }

    override fun onVideoTestData(videoTestData: VideoResult) = onFinished(videoTestData)

    override fun onVideoTestDataUpdated(videoTestData: VideoResult) = onUpdate(videoTestData)

    /** The playing process ended; without final data the test counts as interrupted. */
    override fun onTestFinished() {
        // The processing side may finish without final data, and then only the last update is
        // reported as interrupted.
        if (!finished) onInterrupted()
    }
}
