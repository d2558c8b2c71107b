/*
 * Collects a video test's player events as text lines, each an event name followed by its fields,
 * and keeps the latest playing flag, video size and error code. Static helpers turn the player's
 * event time, media format and load information into field lists; loadFields combines all three,
 * and reportError adds the error code to the time fields before recording. Every instance method
 * synchronizes on the object, so callbacks on any thread can report while getEvents takes a copy.
 */
package video.measurement;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.HolidayLayoutListener.Field;

/**
 * The record of one video test: the player events reported with their fields, whether it is
 * playing, the video size and the last error.
 */
public class VideoTest implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> events = new ArrayList<>();
    private boolean playing;
    private int width;
    private int height;
    private int errorCode;

    /** Fields describing when an event happened. */
    public static List<Field> eventTimeFields(AnalyticsListener.EventTime eventTime) {
        // Each call returns a new mutable list, so callers such as reportError may add to it.
        List<Field> fields = new ArrayList<>();
        fields.add(new Field(eventTime.realtimeMs, "REALTIME_MS"));
        fields.add(new Field(eventTime.currentPlaybackPositionMs, "PLAYBACK_POSITION_MS"));
        fields.add(new Field(eventTime.totalBufferedDurationMs, "TOTAL_BUFFERED_DURATION_MS"));
        return fields;
    }

    /** Fields describing a media format (none for a null format). */
    public static List<Field> formatFields(Format format) {
        List<Field> fields = new ArrayList<>();
        // A null format yields an empty list, so loadFields adds nothing for a missing track
        // format.
        if (format != null) {
            fields.add(new Field(format.id, "FORMAT_ID"));
            fields.add(new Field(format.containerMimeType, "CONTAINER_MIME_TYPE"));
            fields.add(new Field(format.sampleMimeType, "SAMPLE_MIME_TYPE"));
            fields.add(new Field(format.codecs, "CODECS"));
            fields.add(new Field(format.bitrate, "BITRATE"));
            fields.add(new Field(format.width, "WIDTH"));
            fields.add(new Field(format.height, "HEIGHT"));
            fields.add(new Field(format.frameRate, "FRAME_RATE"));
        }
        return fields;
    }

    /** Fields describing one load of media data, with the event time. */
    public static List<Field> loadFields(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
        List<Field> fields = new ArrayList<>();
        fields.add(new Field(loadEventInfo.uri, "URI"));
        fields.add(new Field(loadEventInfo.bytesLoaded, "BYTES_LOADED"));
        fields.add(new Field(loadEventInfo.loadDurationMs, "LOAD_DURATION_MS"));
        fields.add(new Field(mediaLoadData.dataType, "DATA_TYPE"));
        fields.add(new Field(mediaLoadData.trackType, "TRACK_TYPE"));
        fields.addAll(formatFields(mediaLoadData.trackFormat));
        fields.addAll(eventTimeFields(eventTime));
        return fields;
    }

    /** Records an event with its fields. */
    public synchronized void report(String event, List<Field> fields) {
        // The stored line is the event name with the fields list's string form appended directly
        // after it.
        events.add(event + fields);
    }

    public synchronized void reportError(AnalyticsListener.EventTime eventTime, int errorCode) {
        this.errorCode = errorCode;
        List<Field> fields = eventTimeFields(eventTime);
        fields.add(new Field(errorCode, "ERROR_CODE"));
        // report re-enters this object's lock, which Java allows because this thread already holds
        // it.
        report("PLAYER_ERROR", fields);
    }

    public synchronized void setPlaying(AnalyticsListener.EventTime eventTime, boolean playing) {
        this.playing = playing;
    }

    public synchronized void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized List<String> getEvents() {
        // A read-only copy: callers get a snapshot that later reports do not change and that
        // cannot alter the log.
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
