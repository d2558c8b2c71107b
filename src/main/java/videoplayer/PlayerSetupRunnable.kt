package videoplayer

/**
 * Runs on the player thread: builds the player before playback is started.
 */
class PlayerSetupRunnable(private val player: VideoPlayer) : Runnable {
    override fun run() {
        // Must run before startPlayback, which plays nothing without a player.
        player.setupPlayer()
    }
}
