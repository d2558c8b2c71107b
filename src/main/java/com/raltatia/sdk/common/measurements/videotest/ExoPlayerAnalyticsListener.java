/*
 * Turns ExoPlayer analytics callbacks into named reports on one VideoTest, which is the only state
 * the class holds and is set once in the constructor. Most reporting callbacks build a field list
 * with EventLists.newEventList(vt), add their own fields, add
 * VideoTest.eventTimeFields(eventTime), and pass the list and an event name such as
 * "BANDWIDTH_ESTIMATE" to vt.report. The load callbacks use VideoTest.loadFields in place of the
 * event time step. Play state, video size and errors go to setPlaying, setVideoSize and
 * reportError. Many other callbacks only read their arguments locally and send nothing to
 * VideoTest.
 */
package com.raltatia.sdk.common.measurements.videotest;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import android.annotation.SuppressLint;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import com.google.android.exoplayer2.decoder.DecoderCounters;

import network.HolidayLayoutListener;

import util.EventLists;

import video.measurement.VideoTest;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Default Java serialization also writes mVideoTest, so serializing a listener works only when the
 * VideoTest it refers to is serializable or the field is null.
 */
public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {
    /**
     * A serialized listener can be read back only by a class with this same value; changing it
     * makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 387481748713984153L;
    private static final String TAG = "ExoPlayerAnalyticsListener";

    /**
     * This is the target of every report. onIsPlayingChanged, onVideoSizeChanged and both
     * onPlayerError overloads call it directly, so a listener built with null throws
     * NullPointerException from those callbacks on the player's thread.
     */
    private VideoTest mVideoTest;

    public ExoPlayerAnalyticsListener(VideoTest videoTest) {
        mVideoTest = videoTest;
    }

    @Override
    public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        StringBuilder sb = new StringBuilder("onAudioAttributesChanged");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", audioAttributes = [").append(audioAttributes).append("]");
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        StringBuilder sb = new StringBuilder("onAudioDecoderInitialized");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", decoderName = [").append(decoderName).append("]");
        sb.append(", initializationDurationMs = [").append(initializationDurationMs).append("]");
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        StringBuilder sb = new StringBuilder("onAudioInputFormatChanged");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", format = [").append(format).append("]");
    }

    /**
     * Fields go in this order: the base list, TOTAL_LOAD_TIME_MS, TOTAL_BYTES_LOADED,
     * BITRATE_ESTIMATE, then the event time fields. For example, a call with (500, 250000,
     * 4000000) reports those three numbers unchanged, and no rate is computed here.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        long realtimeMs = eventTime.realtimeMs;

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(totalLoadTimeMs, "TOTAL_LOAD_TIME_MS"));
        fields.add(new HolidayLayoutListener.Field(totalBytesLoaded, "TOTAL_BYTES_LOADED"));
        fields.add(new HolidayLayoutListener.Field(bitrateEstimate, "BITRATE_ESTIMATE"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("BANDWIDTH_ESTIMATE", fields);
    }

    public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        StringBuilder sb = new StringBuilder("onDecoderDisabled");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", trackType = [").append(trackType).append("]");
        sb.append(", decoderCounters = [").append(decoderCounters).append("]");
    }

    public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        StringBuilder sb = new StringBuilder("onDecoderEnabled");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", trackType = [").append(trackType).append("]");
        sb.append(", decoderCounters = [").append(decoderCounters).append("]");
    }

    /**
     * Only video decoders are reported, as DECODER_INITIALIZED. If the player also calls
     * onVideoDecoderInitialized for the same decoder, the same name and duration are reported a
     * second time under VIDEO_DECODER_INITIALIZED.
     */
    public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        long realtimeMs = eventTime.realtimeMs;

        // Audio, text and other track types fall through with no report, so this event count
        // covers video decoders only.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            VideoTest vt = mVideoTest;
            List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
            fields.add(new HolidayLayoutListener.Field(decoderName, "DECODER_NAME"));
            fields.add(new HolidayLayoutListener.Field(initializationDurationMs, "INITIALIZATION_DURATION_MS"));

            fields.addAll(VideoTest.eventTimeFields(eventTime));
            vt.report("DECODER_INITIALIZED", fields);
        }
    }

    /**
     * This is the track-typed counterpart of onVideoInputFormatChanged. Both build their lists
     * with VideoTest.formatFields and differ only in the event name, so consumers must not add the
     * two counts together.
     */
    public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
        long realtimeMs = eventTime.realtimeMs;
        Objects.toString(format);

        if (trackType == C.TRACK_TYPE_VIDEO) {
            VideoTest vt = mVideoTest;
            List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
            fields.addAll(VideoTest.formatFields(format));
            fields.addAll(VideoTest.eventTimeFields(eventTime));
            vt.report("DECODER_INPUT_FORMAT_CHANGED", fields);
        }
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        StringBuilder sb = new StringBuilder("onDrmSessionManagerError");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", error = [").append(error).append("]");
    }

    /**
     * Only the count of dropped frames is sent. elapsedMs, the span the count covers, is not
     * included, so frames per second cannot be derived from this report alone.
     */
    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        long realtimeMs = eventTime.realtimeMs;

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(droppedFrames, "DROPPED_FRAMES"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("DROPPED_VIDEO_FRAMES", fields);
    }

    /**
     * No field list is built here. VideoTest.setPlaying gets the whole EventTime and the flag, and
     * any report about it is up to VideoTest.
     */
    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        long realtimeMs = eventTime.realtimeMs;

        mVideoTest.setPlaying(eventTime, isPlaying);
    }

    /**
     * IS_LOADING carries the boolean itself, so a start and an end of loading are two
     * LOADING_CHANGED reports that differ only in this field.
     */
    @Override
    public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        long realtimeMs = eventTime.realtimeMs;

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(isLoading, "IS_LOADING"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("LOADING_CHANGED", fields);
    }

    /**
     * Speed and pitch are read as raw floats. A playback at one and a half times normal speed with
     * unchanged pitch reports PLAYBACK_SPEED 1.5 and PLAYBACK_PITCH 1.0.
     */
    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        long realtimeMs = eventTime.realtimeMs;
        Objects.toString(playbackParameters);

        VideoTest vt = mVideoTest;
        float speed = playbackParameters.speed;
        float pitch = playbackParameters.pitch;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(speed, "PLAYBACK_SPEED"));
        fields.add(new HolidayLayoutListener.Field(pitch, "PLAYBACK_PITCH"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("PLAYBACK_PARAMETERS_CHANGED", fields);
    }

    /**
     * Both this method and onPlayerStateChanged use the key "STATE" under different event names,
     * so a consumer tells them apart only by the name passed to report.
     */
    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Objects.toString(eventTime);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(state, "STATE"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("PLAYBACK_STATE_CHANGED", fields);
    }

    /**
     * requireNonNull throws on a null error before anything reaches VideoTest. This overload
     * always passes the fixed code 1 to reportError, while the PlaybackException overload passes
     * the error's own errorCode.
     */
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        StringBuilder sb = new StringBuilder("onPlayerError");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", error = [").append(error).append("]");

        Objects.requireNonNull(error);
        mVideoTest.reportError(eventTime, 1);
    }

    /**
     * playWhenReady is dropped; only playbackState is reported, as STATE under
     * PLAYER_STATE_CHANGED.
     */
    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        long realtimeMs = eventTime.realtimeMs;

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(playbackState, "STATE"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("PLAYER_STATE_CHANGED", fields);
    }

    /**
     * REASON holds the player's integer discontinuity reason unchanged, with no mapping to text.
     */
    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        long realtimeMs = eventTime.realtimeMs;

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(reason, "REASON"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("POSITION_DISCONTINUITY", fields);
    }

    /**
     * Neither the output object nor renderTimeMs goes into the report, so the time of the first
     * frame comes only from the event time fields.
     */
    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        long realtimeMs = eventTime.realtimeMs;
        Objects.toString(output);

        VideoTest vt = mVideoTest;
        // Like every other report, this list starts from EventLists.newEventList and then takes
        // the event time fields. RENDERED_FIRST_FRAME adds no fields of its own.
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("RENDERED_FIRST_FRAME", fields);
    }

    public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        StringBuilder sb = new StringBuilder("onTracksChanged");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", trackGroups = [").append(trackGroups).append("]");
        sb.append(", trackSelections = [").append(trackSelections).append("]");
    }

    /**
     * The event time is the last field added, after DECODER_NAME and INITIALIZATION_DURATION_MS,
     * the same order onDecoderInitialized uses.
     */
    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        Objects.toString(eventTime);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(decoderName, "DECODER_NAME"));
        fields.add(new HolidayLayoutListener.Field(initializationDurationMs, "INITIALIZATION_DURATION_MS"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("VIDEO_DECODER_INITIALIZED", fields);
    }

    /**
     * Both raw values are sent and no mean is computed. For 50000 microseconds over 100 frames, a
     * consumer that wants the mean divides to get 500 microseconds per frame, and must handle a
     * FRAME_COUNT of zero itself.
     */
    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        Objects.toString(eventTime);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.add(new HolidayLayoutListener.Field(totalProcessingOffsetUs, "TOTAL_PROCESSING_OFFSET_US"));
        fields.add(new HolidayLayoutListener.Field(frameCount, "FRAME_COUNT"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("VIDEO_FRAME_PROCESSING_OFFSET", fields);
    }

    /**
     * Fields come from VideoTest.formatFields(format) alone, with the event time added last. No
     * track type is added because this callback is for video only.
     */
    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        Objects.toString(eventTime);
        Objects.toString(format);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.formatFields(format));
        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("VIDEO_INPUT_FORMAT_CHANGED", fields);
    }

    /**
     * Only width and height reach VideoTest.setVideoSize; unappliedRotationDegrees and
     * pixelWidthHeightRatio are not forwarded.
     */
    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        long realtimeMs = eventTime.realtimeMs;

        // A portrait video that the player leaves to the display to rotate still reaches VideoTest
        // with its unrotated width and height, because the rotation is not passed on.
        mVideoTest.setVideoSize(width, height);
    }

    /**
     * Field order is the format fields of mediaLoadData.trackFormat, then TRACK_TYPE,
     * MEDIA_START_TIME_MS, MEDIA_END_TIME_MS, then the event time. The media times are reported as
     * the player gives them, including C.TIME_UNSET when a bound is unknown.
     */
    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(mediaLoadData);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.formatFields(mediaLoadData.trackFormat));
        fields.add(new HolidayLayoutListener.Field(mediaLoadData.trackType, "TRACK_TYPE"));
        fields.add(new HolidayLayoutListener.Field(mediaLoadData.mediaStartTimeMs, "MEDIA_START_TIME_MS"));
        fields.add(new HolidayLayoutListener.Field(mediaLoadData.mediaEndTimeMs, "MEDIA_END_TIME_MS"));

        fields.addAll(VideoTest.eventTimeFields(eventTime));
        vt.report("DOWNSTREAM_FORMAT_CHANGED", fields);
    }

    /**
     * error.errorCode is passed unchanged, so these codes share one reportError channel with the
     * fixed code 1 from the ExoPlaybackException overload.
     */
    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        StringBuilder sb = new StringBuilder("onPlayerError");
        sb.append("() called with: eventTime = [").append(eventTime.realtimeMs).append("]");
        sb.append(", error = [").append(error).append("]");

        mVideoTest.reportError(eventTime, error.errorCode);
    }

    /**
     * The event time goes into VideoTest.loadFields together with the load info and media data, so
     * there is no separate eventTimeFields step for load events.
     */
    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.loadFields(eventTime, loadEventInfo, mediaLoadData));
        vt.report("LOAD_CANCELED", fields);
    }

    /**
     * This report has the same shape as LOAD_STARTED and LOAD_CANCELED; only the event name marks
     * how the load ended.
     */
    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.loadFields(eventTime, loadEventInfo, mediaLoadData));
        vt.report("LOAD_COMPLETED", fields);
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.loadFields(eventTime, loadEventInfo, mediaLoadData));
        vt.report("LOAD_STARTED", fields);
    }

    /**
     * EXCEPTION holds the IOException object itself and CANCELED the boolean. Both are added after
     * the load fields, so this is the one report whose last fields are not time fields.
     */
    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Objects.toString(eventTime);
        Objects.toString(loadEventInfo);
        Objects.toString(mediaLoadData);
        Objects.toString(error);

        VideoTest vt = mVideoTest;
        List<HolidayLayoutListener.Field> fields = EventLists.newEventList(vt);
        fields.addAll(VideoTest.loadFields(eventTime, loadEventInfo, mediaLoadData));
        fields.add(new HolidayLayoutListener.Field(error, "EXCEPTION"));
        fields.add(new HolidayLayoutListener.Field(wasCanceled, "CANCELED"));
        vt.report("LOAD_ERROR", fields);
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
        StringBuilder sb = new StringBuilder("onAudioDisabled");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", counters = [").append(counters).append("]");
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
        StringBuilder sb = new StringBuilder("onAudioEnabled");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", counters = [").append(counters).append("]");
    }

    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        StringBuilder sb = new StringBuilder("onAudioPositionAdvancing");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", playoutStartSystemTimeMs = [").append(playoutStartSystemTimeMs).append("]");
    }

    /**
     * The session id is read from nowhere and not forwarded, so VideoTest never learns the audio
     * session.
     */
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    public void onMediaPeriodCreated(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    public void onMediaPeriodReleased(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    /**
     * The metadata is turned into text locally and not sent on, so in-stream metadata never
     * appears in any report.
     */
    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        long realtimeMs = eventTime.realtimeMs;
        metadata.toString();
    }

    /**
     * playWhenReady is not forwarded. The playing flag VideoTest keeps comes only from
     * onIsPlayingChanged.
     */
    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        StringBuilder sb = new StringBuilder("onPlayWhenReadyChanged");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", playWhenReady = [").append(playWhenReady).append("]");
        sb.append(", reason = [").append(reason).append("]");
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
        long realtimeMs = eventTime.realtimeMs;
    }

    public void onReadingStarted(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        long realtimeMs = eventTime.realtimeMs;
    }

    public void onSeekProcessed(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        StringBuilder sb = new StringBuilder("onSkipSilenceEnabledChanged");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", skipSilenceEnabled = [").append(skipSilenceEnabled).append("]");
    }

    /**
     * The surface size is not forwarded. The size VideoTest holds is the decoded video size from
     * onVideoSizeChanged, which can differ from the size of the surface the video is drawn on.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason) {
        long realtimeMs = eventTime.realtimeMs;
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        StringBuilder sb = new StringBuilder("onVideoDisabled");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", counters = [").append(counters).append("]");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        StringBuilder sb = new StringBuilder("onVideoEnabled");
        sb.append("() called with: eventTime = [").append(eventTime).append("]");
        sb.append(", counters = [").append(counters).append("]");
    }

    /**
     * Volume changes are not forwarded, so reports cannot tell muted playback apart from audible
     * playback.
     */
    @Override
    public void onVolumeChanged(EventTime eventTime, float volume) {
        long realtimeMs = eventTime.realtimeMs;
    }
}
