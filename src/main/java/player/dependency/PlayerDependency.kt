package player.dependency

/**
 * Player libraries the app can use when the host has them, each known by one of its classes.
 */
enum class PlayerDependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer")
}
