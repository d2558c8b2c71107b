package app.player

import app.video2.VideoStartedAction
import com.google.android.exoplayer2.video.VideoListener

class PlayerVideoEventListenerFactory(
    val checker: ExoPlayerVersionChecker
) {
    fun createVideoListener(callback: VideoStartedAction): Any {
        // Below 2.14, including an undetectable version reported as 0, the legacy listener is
        // used. The return type is Any, so callers must cast.
        return if (ExoPlayerVersionChecker.isVersionBelow2014()) {
            wrapVideoListener(callback)
        } else {
            ModernVideoListener(callback) as VideoListener
        }
    }

    companion object {
        @JvmStatic
        fun wrapVideoListener(callback: VideoStartedAction): VideoListener {
            return LegacyVideoListener(callback) as VideoListener
        }
    }
}
