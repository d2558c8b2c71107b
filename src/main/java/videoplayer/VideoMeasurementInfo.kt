/*
 * Mutable record of one video test's measurements, read as a whole when the test ends; -1 in the
 * duration, first-frame time, bitrate, size and codec fields marks a value not yet measured, while
 * counts and accumulated times start at 0.
 */
package videoplayer

/**
 * What a video player measured in one test (times in ms, bytes, format, events), handed to the
 * listener when the test ends.
 */
class VideoMeasurementInfo {
    var videoDuration = -1L
    var timeToFirstFrame = -1L
    var bufferingTime = 0L
    var bufferingCount = 0L
    var seekingTime = 0L
    var seekingCount = 0L
    var testDuration = 0L
    var events = ""
    var trafficEvents = ""
    var bufferingUpdatesEvents = ""
    var testCompleted = false
    var platform = "UNKNOWN"
    var resource = ""
    var `interface` = ""
    var ip = ""
    var host = ""
    var totalBytes = 0L
    var bitrate = -1L
    var mime = ""
    var videoHeight = -1
    var videoWidth = -1
    var codec = ""
    var codecProfile = -1
    var codecLevel = -1
    var screenInfo = ""
    var ignoredScreenResolution = false
    var playbackStats: PlaybackStats? = null
    var resolutionSwitches = 0
    var playbackDuration = 0L
    var isAdaptive = false
    var requestedQuality = ""

    /**
     * Gives only a summary: completion, first-frame time, buffering count/time, bytes, bitrate,
     * mime, host and events.
     */
    override fun toString(): String =
        "VideoMeasurementInfo(completed=$testCompleted, ttff=$timeToFirstFrame, buffering=$bufferingCount/$bufferingTime, " +
            "bytes=$totalBytes, bitrate=$bitrate, mime=$mime, host=$host, events=$events)"
}
