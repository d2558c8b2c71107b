package videotest

/**
 * Turns a headless player's events into the video job's test data: each update, the completed
 * test, or its interruption with the last data seen.
 */
class VideoTestResultProcessor : BaseVideoPlayer.Callback {
    /** The job told about the test's data. */
    interface Callback {
        fun onTestDataUpdate(videoTestData: VideoResult)
        fun onTestCompleted(videoTestData: VideoResult)
        fun onTestInterrupted(videoTestData: VideoResult)
    }

    @Volatile
    var callback: Callback? = null

    @Volatile
    private var lastResult: VideoResult? = null

    override fun onIdle() {}

    override fun onBuffering() {}

    override fun onReady() {}

    override fun onUpdate(result: VideoResult) {
        lastResult = result
        callback?.onTestDataUpdate(result)
    }

    override fun onFinished(result: VideoResult) {
        lastResult = result
        callback?.onTestCompleted(result)
    }

    override fun onError(error: Exception) {
        lastResult?.let { callback?.onTestInterrupted(it) }
    }

    override fun onInterrupted() {
        lastResult?.let { callback?.onTestInterrupted(it) }
    }
}
