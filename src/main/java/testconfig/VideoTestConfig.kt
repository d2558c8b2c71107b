package testconfig

import video.measurement.VideoManifest

/**
 * The settings of one video test run: the picked item (weight, platform, resource, quality,
 * manifest), its length and phase timeouts, seeking and the YouTube parser version.
 */
data class VideoTestConfig(
    val probability: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val testLength: Long,
    val globalTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val videoInfoRequestTimeout: Long,
    val isSeekingEnabled: Boolean,
    val youtubeParserVersion: Int,
    val manifest: VideoManifest,
    val ignoreDeviceScreenResolutionProbability: Int
)
