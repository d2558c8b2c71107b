package video

import network.EventRecorder
import videotest.VideoResult
import videotest.VideoRoutine
import videotest.VideoTestData

/**
 * Makes the event log of each video test, sleeps a monitor's interval, and maps the test data a playing process sends back to
 * the video job's result.
 */
class EventRecorderFactory {
    fun create(): EventRecorder = EventRecorder()

    companion object {
        /** Sleeps [millis] ms, ending early and keeping the interrupt flag set if interrupted. */
        @JvmStatic
        fun sleepQuietly(millis: Long) {
            try {
                Thread.sleep(millis)
            } catch (e: InterruptedException) {
                // Thread.sleep clears the interrupt flag when it throws, so it is set again for
                // callers to see.
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Arguments follow VideoResult's constructor order; the routine comes back from its name
     * through VideoRoutine.fromName.
     */
    fun map(videoTestData: VideoTestData): VideoResult = VideoResult(
        videoTestData.startedAt, videoTestData.loadTime, videoTestData.bufferTime, videoTestData.uniqueId,
        VideoRoutine.fromName(videoTestData.routine), videoTestData.host, videoTestData.ip, videoTestData.duration
    )
}
