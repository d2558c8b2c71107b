package videotest

/**
 * Playback states a headless player reports.
 */
enum class PlayerState {
    /**
     * BaseVideoPlayer.setState times only BUFFERING and READY; the other states leave its timers
     * untouched.
     */
    IDLE, BUFFERING, READY, ENDED, UNKNOWN
}
