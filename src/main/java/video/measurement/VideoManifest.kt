package video.measurement

/**
 * The manifest kind a video item asks for: none (a plain file), DASH or HLS.
 */
enum class VideoManifest {
    /**
     * Ordinals follow this order, so reordering changes any stored ordinal.
     */
    NONE, DASH, HLS
}
