/*
 * Models a video test's results as a sealed pair of classes. Progress is reported while playback
 * runs, and Complete is reported once at the end. toJsonString builds one flat JSON object: first
 * the shared header keys, then is_progress_result, then the subclass's own keys through addToJson.
 * Because the class is sealed, a value is always one of these two kinds, which lets the is-check
 * decide the flag.
 */
package results

import job.JobResult
import org.json.JSONObject

/**
 * Result of a video test: [Progress] while the video plays, [Complete] at the end with the
 * playback measurements (start-up, buffering, seeking, traffic, format, player versions).
 */
sealed class VideoResult : JobResult() {

    /** The JSON of the result: the header keys, is_progress_result and the result's own keys. */
    fun toJsonString(): String = JSONObject().apply {
        // These header keys use the same snake_case names that ResultMapperFactory.reverse writes,
        // so both paths produce the same header.
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("data_endpoint", dataEndpoint)
        put("time_of_result", timeOfResult)
        put("job_type", jobType)
        // The label is needed because inside apply, this is the JSONObject; an unlabelled is-check
        // would test the JSON object and always be false.
        put("is_progress_result", this@VideoResult is Progress)
        // Runs after the header keys are put, so a subclass key with the same name as a header key
        // would replace it.
        addToJson(this)
    }.toString()

    /** How far playback has got, of how long a video. */
    data class Progress(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val jobType: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
        val currentPosition: Long,
        val videoDuration: Long,
    ) : VideoResult() {
        // Writes only the position and the duration; the Complete fields are absent from a
        // progress JSON.
        override fun addToJson(jsonObject: JSONObject) {
            jsonObject.put("video_current_position", currentPosition)
            // Uses the same key as Complete's resourceDuration, so a reader finds the duration
            // under KEY_RESOURCE_DURATION in either kind of result.
            jsonObject.put("KEY_RESOURCE_DURATION", videoDuration)
        }
    }

    /**
     * The measurements of one finished playback. A field with a default is one that one of the two
     * video jobs does not measure.
     */
    data class Complete(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val jobType: String,
        override val dataEndpoint: String,
        override val timeOfResult: Long,
        val initializationTime: Long = -1,
        val timeToFirstFrame: Long,
        val bufferingTime: Long,
        val bufferingCounter: Long,
        val seekingTime: Long,
        val seekingCounter: Long,
        val events: String,
        val traffic: String,
        val platformTested: String,
        val interfaceUsed: String,
        val resourceUsed: String,
        val resourceDuration: Long,
        val networkChanged: Boolean = false,
        val videoQualityRequested: String,
        val qualityChanged: Boolean = false,
        val host: String,
        val ipAddress: String,
        val testDuration: Long,
        val videoBitrate: Long,
        val videoMime: String,
        val videoWidth: Int,
        val videoHeight: Int,
        val videoCodec: String,
        val videoProfile: Int,
        val videoLevel: Int,
        val initialBufferTime: Double = -1.0,
        val bufferingRatio: Double = -1.0,
        val videoDuration: Double = -1.0,
        val videoResolution: Int = -1,
        val appResultCode: Int = -1,
        val aplicationResultCodeProfile: Int = -1,
        val bufferingUpdates: String,
        val timeoutReason: Int = 0,
        val resourceRequestedDuration: Long = -1,
        val screenInfo: String,
        val exoPlayeVersion: String,
        val exoPlayerDashAvailable: Boolean,
        val exoPlayerDashInferredVersion: String,
        val exoPlayerHlsAvailable: Boolean,
        val exoPlayerHlsInferredVersion: String,
        val ignoreScreenResolution: Boolean,
        val testCompleted: Boolean = false,
        val isAdaptive: Boolean = false,
        val totalBytes: Long = 0,
        val averageBitrate: Double = -1.0,
        val frameRate: Double = -1.0,
        val maxBitrate: Double = -1.0,
        val droppedFrames: Int = -1,
        val renderedFrames: Int = -1,
        val skippedFrames: Int = -1,
        val resolutionSwitches: Int = 0,
        val playbackDuration: Long = 0,
    ) : VideoResult() {
        // Writes every field, including those left at their defaults, so an unmeasured value still
        // appears in the JSON; for example, a job that never sets droppedFrames sends
        // KEY_DROPPED_FRAMES as -1.
        override fun addToJson(jsonObject: JSONObject) {
            jsonObject.put("KEY_INITIALISATION_TIME", initializationTime)
            jsonObject.put("KEY_TIME_TO_FIRST_FRAME", timeToFirstFrame)
            jsonObject.put("KEY_BUFFERING_TIME", bufferingTime)
            jsonObject.put("KEY_BUFFERING_COUNTER", bufferingCounter)
            jsonObject.put("KEY_SEEKING_TIME", seekingTime)
            jsonObject.put("KEY_SEEKING_COUNTER", seekingCounter)
            jsonObject.put("KEY_EVENTS", events)
            jsonObject.put("KEY_TRAFFIC", traffic)
            jsonObject.put("KEY_PLATFORM_TESTED", platformTested)
            jsonObject.put("KEY_INTERFACE_USED", interfaceUsed)
            jsonObject.put("KEY_RESOURCE_USED", resourceUsed)
            jsonObject.put("KEY_RESOURCE_DURATION", resourceDuration)
            // networkChanged and qualityChanged default to false, so false in the JSON does not
            // distinguish a value that was not measured from one that was.
            jsonObject.put("KEY_NETWORK_CHANGED", networkChanged)
            jsonObject.put("KEY_REQUESTED_QUALITY", videoQualityRequested)
            jsonObject.put("KEY_QUALITY_CHANGED", qualityChanged)
            jsonObject.put("KEY_HOST", host)
            jsonObject.put("KEY_IP", ipAddress)
            jsonObject.put("KEY_TEST_DURATION", testDuration)
            jsonObject.put("KEY_BITRATE", videoBitrate)
            jsonObject.put("KEY_MIME", videoMime)
            jsonObject.put("KEY_VIDEO_WIDTH", videoWidth)
            jsonObject.put("KEY_VIDEO_HEIGHT", videoHeight)
            jsonObject.put("KEY_CODEC", videoCodec)
            jsonObject.put("KEY_PROFILE", videoProfile)
            jsonObject.put("KEY_LEVEL", videoLevel)
            jsonObject.put("KEY_INITIAL_BUFFER_TIME", initialBufferTime)
            // The key name differs from the field name: bufferingRatio is sent as the stalling
            // ratio.
            jsonObject.put("KEY_STALLING_RATIO", bufferingRatio)
            // The field videoDuration (a Double, default -1.0) goes under the play-duration key,
            // while the Progress videoDuration goes under KEY_RESOURCE_DURATION.
            jsonObject.put("KEY_VIDEO_PLAY_DURATION", videoDuration)
            jsonObject.put("KEY_VIDEO_RESOLUTION", videoResolution)
            // appResultCode and aplicationResultCodeProfile both default to -1 and are sent under
            // the VIDEO_CODE keys.
            jsonObject.put("KEY_VIDEO_CODE", appResultCode)
            jsonObject.put("KEY_VIDEO_CODE_PROFILE", aplicationResultCodeProfile)
            jsonObject.put("KEY_BUFFERING_UPDATES", bufferingUpdates)
            // timeoutReason defaults to 0, not -1 like most other defaults.
            jsonObject.put("KEY_TIMEOUT_REASON", timeoutReason)
            jsonObject.put("KEY_REQUESTED_VIDEO_LENGTH", resourceRequestedDuration)
            jsonObject.put("KEY_SCREEN_INFO", screenInfo)
            jsonObject.put("EXOPLAYER_VERSION", exoPlayeVersion)
            jsonObject.put("EXOPLAYER_DASH_AVAILABLE", exoPlayerDashAvailable)
            jsonObject.put("EXOPLAYER_DASH_INFERRED_VERSION", exoPlayerDashInferredVersion)
            jsonObject.put("EXOPLAYER_HLS_AVAILABLE", exoPlayerHlsAvailable)
            jsonObject.put("EXOPLAYER_HLS_INFERRED_VERSION", exoPlayerHlsInferredVersion)
            jsonObject.put("KEY_IGNORE_SCREEN_RESOLUTION", ignoreScreenResolution)
            jsonObject.put("KEY_TEST_COMPLETED", testCompleted)
            jsonObject.put("KEY_IS_ADAPTIVE", isAdaptive)
            jsonObject.put("KEY_TOTAL_BYTES", totalBytes)
            // Doubles are put as numbers; put throws JSONException if one of them is NaN or
            // infinite.
            jsonObject.put("KEY_AVERAGE_BITRATE", averageBitrate)
            jsonObject.put("KEY_FRAME_RATE", frameRate)
            jsonObject.put("KEY_MAX_BITRATE", maxBitrate)
            jsonObject.put("KEY_DROPPED_FRAMES", droppedFrames)
            jsonObject.put("KEY_RENDERED_FRAMES", renderedFrames)
            jsonObject.put("KEY_SKIPPED_FRAMES", skippedFrames)
            // resolutionSwitches and playbackDuration default to 0, so 0 is also what an
            // unmeasured value sends.
            jsonObject.put("KEY_RESOLUTION_SWITCHES", resolutionSwitches)
            jsonObject.put("KEY_PLAYBACK_DURATION", playbackDuration)
        }
    }
}
