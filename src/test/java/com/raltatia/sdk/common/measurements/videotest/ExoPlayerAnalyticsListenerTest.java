/*
 * Feeds four ExoPlayer analytics callbacks into one ExoPlayerAnalyticsListener built around a
 * fresh VideoTest, then reads the event strings the VideoTest kept. Each event's text starts with
 * its kind, followed by the fields its callback carried, and the events keep callback order. That
 * is why prefix and contains checks suffice.
 */
package com.raltatia.sdk.common.measurements.videotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import video.measurement.VideoTest;

/**
 * ExoPlayer analytics callbacks become VideoTest reports: bandwidth estimates with their totals,
 * video decoders only, and player errors with the ExoPlayer error code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoPlayerAnalyticsListenerTest {

    /**
     * EventTime carrying only the given realtime: empty timelines, window index 0 and no media
     * period.
     */
    private static AnalyticsListener.EventTime at(long realtimeMs) {
        return new AnalyticsListener.EventTime(realtimeMs, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0);
    }

    @Test
    public void callbacksAreReportedToTheVideoTest() {
        VideoTest videoTest = new VideoTest();
        ExoPlayerAnalyticsListener listener = new ExoPlayerAnalyticsListener(videoTest);

        listener.onBandwidthEstimate(at(1000), 2000, 1_000_000L, 4_000_000L);
        // An audio decoder: the test expects no event for it, which is why four callbacks give
        // three events.
        listener.onDecoderInitialized(at(1100), C.TRACK_TYPE_AUDIO, "audio-decoder", 5);
        listener.onVideoDecoderInitialized(at(1200), "video-decoder", 7);
        listener.onPlayerError(at(1300), new PlaybackException("boom", null,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));

        List<String> events = videoTest.getEvents();
        assertEquals(3, events.size());
        // The bandwidth fields appear in argument order, load time 2000 ms, 1000000 bytes and
        // bitrate 4000000, then the event's realtime.
        assertTrue(events.get(0).startsWith("BANDWIDTH_ESTIMATE[TOTAL_LOAD_TIME_MS=2000, "
                + "TOTAL_BYTES_LOADED=1000000, BITRATE_ESTIMATE=4000000, REALTIME_MS=1000"));
        assertTrue(events.get(1).startsWith("VIDEO_DECODER_INITIALIZED[DECODER_NAME=video-decoder"));
        assertTrue(events.get(2).startsWith("PLAYER_ERROR[REALTIME_MS=1300"));
        // The code checked is the PlaybackException's integer error code, not its message.
        assertTrue(events.get(2).contains("ERROR_CODE=" + PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
    }
}
