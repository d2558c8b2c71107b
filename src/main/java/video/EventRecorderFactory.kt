package video

import network.EventRecorder

/**
 * Makes the event log of each video test.
 */
class EventRecorderFactory {
    fun create(): EventRecorder = EventRecorder()
}
