package videoplayer

/**
 * Told by a video player how its test goes: start, phases, errors, position updates and, at the
 * end, the measurement.
 */
interface VideoTestListener {
    /**
     * Delivered at the end of the test; the other methods report start, phases, errors and
     * position along the way.
     */
    fun onVideoMeasurementResult(videoMeasurementInfo: VideoMeasurementInfo)
    fun onVideoReady()
    fun onVideoEnded()
    fun onVideoSeeking()
    fun onCustomEvent(customEvent: CustomEvent)
    fun onVideoInitialised()
    fun onBufferingEnded()
    fun onBufferingStarted()
    fun onVideoError(error: String)
    fun onVideoCurrentPositionUpdate(currentPosition: Long)
    fun onVideoStarted()
}
