package app.config

import video.measurement.VideoManifest

/**
 * One video the video test may play, picked by [probability]: its quality, resource, routine
 * (platform) and manifest kind.
 */
data class VideoConfigItem(
    override val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: VideoManifest,
    val ignoreDeviceScreenResolutionProbability: Int
) : ProbabilityWeighted
