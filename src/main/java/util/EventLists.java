package util;

import java.util.ArrayList;
import java.util.List;

import network.HolidayLayoutListener;
import video.measurement.VideoTest;

/**
 * Starts the field list of a video test event.
 */
public final class EventLists {

    private EventLists() {
    }

    /** A new, empty field list for an event of {@code videoTest}. */
    public static List<HolidayLayoutListener.Field> newEventList(VideoTest videoTest) {
        // A new mutable list on each call, so callers never share one.
        return new ArrayList<>();
    }
}
