/*
 * Turns ExoPlayer callbacks into calls on an ExoVideoPlayer and on its callback. Playback-state
 * changes are mapped to PlayerState, stored on the player and then reported. An ended playback
 * also builds and delivers the test result. Errors are forwarded, and every other callback is
 * empty.
 */
package app.video2

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize
import videotest.BaseVideoPlayer
import videotest.PlayerState

internal class PlayerEventListener(private val videoPlayer: ExoVideoPlayer) : Player.Listener {
    @Deprecated("Player.Listener")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The numbers 1 to 4 are ExoPlayer's STATE_IDLE through STATE_ENDED. Any other value
        // becomes UNKNOWN, which is stored but triggers no callback.
        val state = when (playbackState) {
            1 -> PlayerState.IDLE
            2 -> PlayerState.BUFFERING
            3 -> PlayerState.READY
            4 -> PlayerState.ENDED
            else -> PlayerState.UNKNOWN.also { "Unknown state - $playbackState" }
        }
        // The state is stored before any callback runs, so callbacks see the new state.
        videoPlayer.setState(state)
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

            // These are the same finish steps as ExoVideoPlayer.stop, but the player is not paused
            // or released here.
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
     * The PlaybackException is passed to the callback as it is. Playback is not stopped or
     * released here.
     */
    override fun onPlayerError(error: PlaybackException) {
        val errorText = "Video did not complete due to error: $error"
        errorText
        videoPlayer.callback?.onError(error)
    }

    /**
     * The overrides from here to the end are empty, so these events do not affect the test.
     */
    override fun onAvailableCommandsChanged(a: Player.Commands) {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onIsPlayingChanged(z: Boolean) {
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    /**
     * Both the deprecated overload and the PositionInfo overload of this event are ignored.
     */
    @Deprecated("Player.Listener")
    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onPlaybackParametersChanged(w: PlaybackParameters) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onMediaMetadataChanged(r: MediaMetadata) {
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
    }

    override fun onMediaItemTransition(q: MediaItem?, reason: Int) {
    }

    override fun onMetadata(a: Metadata) {
    }

    /**
     * Both cue callbacks, the list form and the CueGroup form, are empty.
     */
    @Deprecated("Player.Listener")
    override fun onCues(list: MutableList<Cue>) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlayerErrorChanged(j: PlaybackException?) {
    }

    override fun onCues(c: CueGroup) {
    }

    override fun onVolumeChanged(volume: Float) {
    }

    override fun onTracksChanged(f: Tracks) {
    }

    override fun onAudioAttributesChanged(e: AudioAttributes) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onSkipSilenceEnabledChanged(enabled: Boolean) {
    }

    override fun onPlaylistMetadataChanged(r: MediaMetadata) {
    }

    override fun onTrackSelectionParametersChanged(c: TrackSelectionParameters) {
    }

    override fun onPlaybackSuppressionReasonChanged(mode: Int) {
    }

    override fun onDeviceVolumeChanged(playbackState: Int, playWhenReady: Boolean) {
    }

    override fun onDeviceInfoChanged(i: DeviceInfo) {
    }

    override fun onTimelineChanged(e0: Timeline, reason: Int) {
    }

    override fun onAudioSessionIdChanged(mode: Int) {
    }

    /**
     * Video size changes are not reported from this listener.
     */
    override fun onVideoSizeChanged(t: VideoSize) {
    }

}
