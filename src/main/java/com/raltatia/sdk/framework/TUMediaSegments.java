/*
 * Gathers load statistics for one video track format, built from an ExoPlayer Format captured when
 * the object is created. The update methods first compare the incoming Format with the captured
 * bitrate, frame rate, size and codec, and record only matching events. Request count, playable
 * duration and bytes start at a default error code and are cleared to zero by the first matching
 * update. Segment positions are stored relative to the initial playback position. Bitrate
 * estimates are collected for every call, whatever the format.
 */
package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

class TUMediaSegments {
    private final long loadStartTimestamp;
    private final String codec;
    private final int manifestBitrate;
    private final int framerate;
    private final int height;
    private final int width;
    private int mediaSegmentsRequested;
    private long firstMediaSegmentStartPositionMs;
    private long lastMediaSegmentStartPositionMs;
    private int bytesTransferred;
    private int totalPlayableDuration;
    private long initialPlaybackPosition;

    private List<Long> bitrateList = new ArrayList<>();

    public TUMediaSegments(long loadStartTimestamp,
                           Format lastFormat,
                           long mediaLoadStartTimeMs,
                           long initialPlaybackPosition) {
        // The later negative-value checks clear these counters, so the default marks "nothing
        // counted yet" only while it is negative.
        this.mediaSegmentsRequested = T_StaticDefaultValues.getDefaultErrorCode();
        this.totalPlayableDuration = T_StaticDefaultValues.getDefaultErrorCode();
        this.bytesTransferred = T_StaticDefaultValues.getDefaultErrorCode();
        this.initialPlaybackPosition = initialPlaybackPosition;
        this.loadStartTimestamp = loadStartTimestamp;
        this.codec = lastFormat.codecs;
        this.manifestBitrate = lastFormat.bitrate;
        // The frame rate is cut to an int, for example 29.97 becomes 29. The update methods apply
        // the same cast before comparing, so equal formats still match.
        this.framerate = (int) lastFormat.frameRate;
        this.width = lastFormat.width;
        this.height = lastFormat.height;
        // For example, a load start of 5000 with an initial position of 2000 stores 3000. The last
        // position begins equal to the first until a matching load moves it.
        this.firstMediaSegmentStartPositionMs = mediaLoadStartTimeMs - initialPlaybackPosition;
        this.lastMediaSegmentStartPositionMs = firstMediaSegmentStartPositionMs;
    }

    public boolean isSameTrackFormat(int bitrate, int framerate, int width, int height, String codec) {
        return this.manifestBitrate == bitrate &&
                this.framerate == framerate &&
                this.width == width &&
                this.height == height &&
                (this.codec == null ? codec == null : this.codec.equals(codec));
    }

    public void updateMediaLoadStartTime(long loadStartTime,
                                         Format format) {
        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width, format.height, format.codecs)) {
            lastMediaSegmentStartPositionMs = loadStartTime - initialPlaybackPosition;
        }
    }

    public void updateNumberOfMediaRequests(Format format) {
        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width, format.height, format.codecs)) {
            // Any negative value, including a negative initial default, is set to 0 before this
            // first matching request is counted.
            if (mediaSegmentsRequested < 0) mediaSegmentsRequested = 0;
            mediaSegmentsRequested++;
        }
    }

    public void updateSegmentsDownloaded(Format format,
                                         long bytesLoaded,
                                         long loadDurationMs) {
        if (isSameTrackFormat(format.bitrate, (int) format.frameRate, format.width, format.height, format.codecs)) {
            if (totalPlayableDuration < 0) totalPlayableDuration = 0;
            // Compound assignment narrows the long sum back to int, so a total beyond
            // Integer.MAX_VALUE wraps around.
            totalPlayableDuration += loadDurationMs;

            if (bytesTransferred < 0) bytesTransferred = 0;
            bytesTransferred += bytesLoaded;
        }
    }

    public List<Long> getBitrateList() {
        // Returns the stored list itself, so callers see later estimates and can also change its
        // contents.
        return bitrateList;
    }

    public int getBytesTransferred() {
        return bytesTransferred;
    }

    public long getFirstMediaSegmentStartPositionMs() {
        return firstMediaSegmentStartPositionMs;
    }

    public long getLastMediaSegmentStartPositionMs() {
        return lastMediaSegmentStartPositionMs;
    }

    public long getLoadStartTimestamp() {
        return loadStartTimestamp;
    }

    public int getMediaSegmentsRequested() {
        return mediaSegmentsRequested;
    }

    public int getTotalPlayableDuration() {
        return totalPlayableDuration;
    }

    public void updateBitrateEstimates(long estimate) {
        // Appends each estimate in call order, keeps duplicates and does not check the format.
        bitrateList.add(estimate);
    }
}
