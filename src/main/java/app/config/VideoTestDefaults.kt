package app.config

import video.measurement.VideoManifest

/**
 * Placeholder video items of the built-in default config: equal weights, no resource. The
 * configuration the app fetches supplies the videos to play.
 */
object VideoTestDefaults {
    /**
     * The four weights of 25 sum to 100, so no placeholder is favoured over another.
     */
    @JvmField
    val FIRST = VideoConfigItem(25, "", "", "", VideoManifest.NONE, -1)

    @JvmField
    val SECOND = VideoConfigItem(25, "", "", "", VideoManifest.NONE, -1)

    @JvmField
    val THIRD = VideoConfigItem(25, "", "", "", VideoManifest.NONE, -1)

    @JvmField
    val FOURTH = VideoConfigItem(25, "", "", "", VideoManifest.NONE, -1)
}
