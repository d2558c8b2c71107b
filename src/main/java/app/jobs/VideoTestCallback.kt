package app.jobs

import videotest.VideoResult

/**
 * Told what the process playing a video test sends back: its final data, updates, and its end.
 */
interface VideoTestCallback {
    fun onVideoTestData(videoTestData: VideoResult)

    /**
     * May be called many times during a run, before the test finishes.
     */
    fun onVideoTestDataUpdated(videoTestData: VideoResult)

    fun onTestFinished()
}
