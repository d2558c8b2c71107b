package app.video2

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Player listener of the newer player API: logs the player's errors, which the video player's
 * own listener reports to its callback.
 */
class ExoEventListener : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Only logs; this listener reports nothing to the callback.
        logging.ErrorLogger.e(error)
    }
}
