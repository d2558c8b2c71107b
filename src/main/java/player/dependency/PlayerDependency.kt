package player.dependency

/**
 * Player libraries the app can use when the host has them, each known by one of its classes.
 */
enum class PlayerDependency(val className: String) {
    /**
     * Each name must match the library's class exactly, since presence is checked by class name.
     */
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource")
}
