package videoplayer

/**
 * Frame and bitrate statistics of one playback; bitrates in kbit/s.
 */
data class PlaybackStats(
    val averageBitrate: Double,
    val frameRate: Double,
    val maxBitrate: Double,
    val droppedFrames: Int,
    val renderedFrames: Int,
    val skippedFrames: Int
)
