package app.player

import app.video2.VideoStartedAction
import com.google.android.exoplayer2.Player

/**
 * Player listener that runs the start action when the first frame is rendered.
 */
class ModernVideoListener(private val callback: VideoStartedAction) : Player.Listener {
    /**
     * Runs the action on every call. The player may render a first frame more than once, for
     * example after its surface changes.
     */
    override fun onRenderedFirstFrame() {
        callback.onVideoStarted()
    }
}
