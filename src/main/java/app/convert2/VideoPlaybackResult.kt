/*
 * Converts VideoResult records, which come as VideoResult.Progress or VideoResult.Complete, to and
 * from JSON. Writing skips the shared header step: map parses the string from item.toJsonString
 * into a new JSONObject, so the header keys and the is_progress_result flag must come from that
 * string. Reading goes through the companion fromJson, which reverse delegates to. It parses the
 * header, then branches on the flag and reads either a short set of keys for Progress or a long
 * list for Complete.
 */
package app.convert2

import org.json.JSONObject
import results.VideoResult

/**
 * Maps video playback results. A single record type has two shapes, Progress and Complete, chosen by
 * the is_progress_result flag.
 */
class VideoPlaybackResult : BaseResultMapper<VideoResult>() {

    override fun map(item: VideoResult): JSONObject {
        // The result depends entirely on toJsonString. Output that is not a valid JSON object
        // makes the JSONObject constructor throw JSONException, and any key that fromJson requires
        // but the string omits makes reading the record back fail.
        return JSONObject(item.toJsonString())
    }

    override fun reverse(input: JSONObject): VideoResult = fromJson(input)

    companion object {
        fun fromJson(json: JSONObject): VideoResult {
            // The header is parsed before the flag is checked, so both variants get the same id,
            // task name, task id, job type, data endpoint and time of result.
            val base = BaseResultMapper.parseHeader(json)
            // getBoolean throws if is_progress_result is missing, so a record without the flag
            // cannot be read as either variant.
            val isProgressResult: Boolean = json.getBoolean("is_progress_result")
            if (isProgressResult) {
                // In Progress, videoDuration comes from KEY_RESOURCE_DURATION as a Long. Complete
                // reads it from KEY_VIDEO_PLAY_DURATION as a Double.
                return VideoResult.Progress(
                    dataEndpoint = base.dataEndpoint,
                    id = base.id,
                    taskName = base.taskName,
                    jobType = base.jobType,
                    taskId = base.taskId,
                    timeOfResult = base.timeOfResult,
                    currentPosition = json.getLong("video_current_position"),
                    videoDuration = json.getLong("KEY_RESOURCE_DURATION")
                )
            } else {
                // Most keys here are required and read with getters that throw. The EXOPLAYER_*
                // keys and KEY_IGNORE_SCREEN_RESOLUTION use optString and optBoolean instead,
                // which fall back to an empty string and false; for example, JSON without
                // EXOPLAYER_HLS_AVAILABLE yields exoPlayerHlsAvailable = false.
                // KEY_RESOURCE_DURATION, which Progress reads into videoDuration, feeds
                // resourceDuration here, and bufferingRatio is read from KEY_STALLING_RATIO.
                return VideoResult.Complete(
                    dataEndpoint = base.dataEndpoint,
                    id = base.id,
                    taskName = base.taskName,
                    jobType = base.jobType,
                    taskId = base.taskId,
                    timeOfResult = base.timeOfResult,
                    initializationTime = json.getLong("KEY_INITIALISATION_TIME"),
                    timeToFirstFrame = json.getLong("KEY_TIME_TO_FIRST_FRAME"),
                    bufferingTime = json.getLong("KEY_BUFFERING_TIME"),
                    bufferingCounter = json.getLong("KEY_BUFFERING_COUNTER"),
                    seekingTime = json.getLong("KEY_SEEKING_TIME"),
                    seekingCounter = json.getLong("KEY_SEEKING_COUNTER"),
                    events = json.getString("KEY_EVENTS"),
                    traffic = json.getString("KEY_TRAFFIC"),
                    platformTested = json.getString("KEY_PLATFORM_TESTED"),
                    interfaceUsed = json.getString("KEY_INTERFACE_USED"),
                    resourceUsed = json.getString("KEY_RESOURCE_USED"),
                    resourceDuration = json.getLong("KEY_RESOURCE_DURATION"),
                    networkChanged = json.getBoolean("KEY_NETWORK_CHANGED"),
                    videoQualityRequested = json.getString("KEY_REQUESTED_QUALITY"),
                    qualityChanged = json.getBoolean("KEY_QUALITY_CHANGED"),
                    host = json.getString("KEY_HOST"),
                    ipAddress = json.getString("KEY_IP"),
                    testDuration = json.getLong("KEY_TEST_DURATION"),
                    videoBitrate = json.getLong("KEY_BITRATE"),
                    videoMime = json.getString("KEY_MIME"),
                    videoWidth = json.getInt("KEY_VIDEO_WIDTH"),
                    videoHeight = json.getInt("KEY_VIDEO_HEIGHT"),
                    videoCodec = json.getString("KEY_CODEC"),
                    videoProfile = json.getInt("KEY_PROFILE"),
                    videoLevel = json.getInt("KEY_LEVEL"),
                    initialBufferTime = json.getDouble("KEY_INITIAL_BUFFER_TIME"),
                    bufferingRatio = json.getDouble("KEY_STALLING_RATIO"),
                    videoDuration = json.getDouble("KEY_VIDEO_PLAY_DURATION"),
                    videoResolution = json.getInt("KEY_VIDEO_RESOLUTION"),
                    appResultCode = json.getInt("KEY_VIDEO_CODE"),
                    aplicationResultCodeProfile = json.getInt("KEY_VIDEO_CODE_PROFILE"),
                    bufferingUpdates = json.getString("KEY_BUFFERING_UPDATES"),
                    timeoutReason = json.getInt("KEY_TIMEOUT_REASON"),
                    resourceRequestedDuration = json.getLong("KEY_REQUESTED_VIDEO_LENGTH"),
                    screenInfo = json.getString("KEY_SCREEN_INFO"),
                    exoPlayeVersion = json.optString("EXOPLAYER_VERSION"),
                    exoPlayerDashAvailable = json.optBoolean("EXOPLAYER_DASH_AVAILABLE"),
                    exoPlayerDashInferredVersion = json.optString("EXOPLAYER_DASH_INFERRED_VERSION"),
                    exoPlayerHlsAvailable = json.optBoolean("EXOPLAYER_HLS_AVAILABLE"),
                    exoPlayerHlsInferredVersion = json.optString("EXOPLAYER_HLS_INFERRED_VERSION"),
                    testCompleted = json.getBoolean("KEY_TEST_COMPLETED"),
                    isAdaptive = json.getBoolean("KEY_IS_ADAPTIVE"),
                    totalBytes = json.getLong("KEY_TOTAL_BYTES"),
                    averageBitrate = json.getDouble("KEY_AVERAGE_BITRATE"),
                    frameRate = json.getDouble("KEY_FRAME_RATE"),
                    maxBitrate = json.getDouble("KEY_MAX_BITRATE"),
                    droppedFrames = json.getInt("KEY_DROPPED_FRAMES"),
                    renderedFrames = json.getInt("KEY_RENDERED_FRAMES"),
                    skippedFrames = json.getInt("KEY_SKIPPED_FRAMES"),
                    resolutionSwitches = json.getInt("KEY_RESOLUTION_SWITCHES"),
                    playbackDuration = json.getLong("KEY_PLAYBACK_DURATION"),
                    ignoreScreenResolution = json.optBoolean("KEY_IGNORE_SCREEN_RESOLUTION")
                )
            }
        }
    }
}
