package app.video2

import com.google.android.exoplayer2.e0_2
import com.google.android.exoplayer2.f0_2
import com.google.android.exoplayer2.i_2
import com.google.android.exoplayer2.j_2
import com.google.android.exoplayer2.q_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.w
import com.google.android.exoplayer2.x_2
import d4.t_2
import app.tasks2.e_2
import q3.c_2
import videotest.BaseVideoPlayer
import videotest.PlayerState
import z2.a_2

/**
 * Bridges player events to the video player's callback; only state changes and errors are acted
 * on, every other event is deliberately ignored.
 */
internal class PlayerEventListener(private val videoPlayer: ExoVideoPlayer) : x_2.b_2 {
    /**
     * Maps the raw playback state codes 1 to 4 onto PlayerState; any other value becomes UNKNOWN
     * and triggers no callback.
     */
    override fun l0(playbackState: Int, playWhenReady: Boolean) {
        val state = when (playbackState) {
            1 -> PlayerState.IDLE
            2 -> PlayerState.BUFFERING
            3 -> PlayerState.READY
            4 -> PlayerState.ENDED
            else -> PlayerState.UNKNOWN.also { "Unknown state - $playbackState" }
        }
        // With no callback set, only the ENDED branch still logs the event and updates the status.
        when (state) {
            PlayerState.IDLE -> {
                videoPlayer.callback?.onIdle()
            }

            PlayerState.BUFFERING -> {
                videoPlayer.callback?.onBuffering()
            }

            PlayerState.READY -> {
                videoPlayer.callback?.onReady()
            }

            // Playback end logs VIDEO_FINISHED, builds the result and hands it to the callback
            // before the status update, so the callback sees the result of this run.
            PlayerState.ENDED -> {
                BaseVideoPlayer.logEvent(videoPlayer, "VIDEO_FINISHED")
                val result = videoPlayer.createResult()
                videoPlayer.callback?.onFinished(result)
                (videoPlayer).updateStatus()
            }

            else -> {
            }
        }
    }

    /**
     * Playback errors go to the callback only; no result is built and the player is not released
     * here.
     */
    override fun y(error: j_2) {
        val errorText = "Video did not complete due to error: $error"
        errorText
        videoPlayer.callback?.onError(error)
    }

    override fun D(a: x_2.a_2) {
    }

    override fun p0(width: Int, height: Int) {
    }

    override fun Z() {
    }

    override fun B(z: Boolean) {
    }

    override fun F(playbackState: Int, playWhenReady: Boolean) {
    }

    override fun L(reason: Int) {
    }

    override fun q0(w: w) {
    }

    override fun n0() {
    }

    override fun T(shuffleModeEnabled: Boolean) {
    }

    override fun g0() {
    }

    override fun S(r: r_2) {
    }

    override fun Q(
        reason: Int,
        oldPosition: x_2.c_2,
        newPosition: x_2.c_2
    ) {
    }

    override fun J(reason: Int, q: q_2) {
    }

    override fun m(a: a_2) {
    }

    override fun h0(list: MutableList<p3.a_2>?) {
    }

    override fun I(repeatMode: Int) {
    }

    override fun m0(j: j_2) {
    }

    override fun l(c: c_2) {
    }

    override fun H(volume: Float) {
    }

    override fun b0() {
    }

    override fun z(f: f0_2) {
    }

    override fun d0(e: e_2) {
    }

    override fun n(isLoading: Boolean) {
    }

    override fun t0(enabled: Boolean) {
    }

    override fun r0(r: r_2) {
    }

    override fun o0(c: com.google.android.exoplayer2.trackselection.c_2) {
    }

    override fun c0(mode: Int) {
    }

    override fun W(playbackState: Int, playWhenReady: Boolean) {
    }

    override fun P(i: i_2) {
    }

    override fun G(e0: e0_2, reason: Int) {
    }

    override fun C() {
    }

    override fun w(mode: Int) {
    }

    override fun i(t: t_2) {
    }

}
