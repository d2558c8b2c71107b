package app.video2

/**
 * Run once the player has rendered the first video frame.
 */
fun interface VideoStartedAction {
    /**
     * Called after the first frame renders, not when playback is requested.
     */
    fun onVideoStarted()
}
