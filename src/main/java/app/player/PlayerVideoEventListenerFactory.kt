package app.player

import app.video2.VideoStartedAction
import com.google.android.exoplayer2.Player

class PlayerVideoEventListenerFactory(
    val checker: ExoPlayerVersionChecker
) {
    fun createVideoListener(callback: VideoStartedAction): Any {
        // ExoPlayer 2.19 has no separate VideoListener: video events reach a Player.Listener, so
        // every version gets the same listener. The return type is Any, so callers must cast.
        return if (ExoPlayerVersionChecker.isVersionBelow2014()) {
            wrapVideoListener(callback)
        } else {
            ModernVideoListener(callback) as Player.Listener
        }
    }

    companion object {
        @JvmStatic
        fun wrapVideoListener(callback: VideoStartedAction): Player.Listener {
            return ModernVideoListener(callback)
        }
    }
}
