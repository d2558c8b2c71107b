package defaults

import video.measurement.VideoManifest

/**
 * Values a video config item takes when its JSON leaves them out.
 */
object VideoDefaults {
    /**
     * NONE is used when a config item gives no manifest.
     */
    val manifest = VideoManifest.NONE
}
