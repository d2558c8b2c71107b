package videoplayer

/**
 * Runs on the player thread when the test starts with a global timeout: records the limit the
 * whole test has.
 */
class GlobalTimeoutRunnable(private val player: VideoPlayer) : Runnable {
    override fun run() {
        // Records the limit only; the GLOBAL_TIMEOUT timeout ends the test.
        player.addEvent("GLOBAL_TIMEOUT_SET", player.globalTimeout.toString())
    }
}
