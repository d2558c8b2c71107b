package video.measurement;

/**
 * Model of events.
 */
public enum PlaybackEvent {
    /**
     * Event for getting information about a resource.
     */
    GETTING_INFORMATION,
    /**
     * Event for preparing a player.
     */
    PLAYER_PREPARING,
    /**
     * Event for a ready player.
     */
    PLAYER_READY,
    /**
     * Event for finishing.
     */
    FINISHED,
    /**
     * Event for starting.
     */
    STARTED,
    /**
     * Event for pausing.
     */
    PAUSED,
    /**
     * Event for stopping.
     */
    STOPPED,
    /**
     * Event for start buffering.
     */
    START_BUFFERING,
    /**
     * Event for stop buffering.
     */
    STOP_BUFFERING,
    /**
     * Event for start seeking.
     */
    SEEK_START,
    /**
     * Event for finish seeking.
     */
    SEEK_END,
    /**
     * Event for the error.
     */
    ERROR,
    /**
     * Event for cancellation.
     */
    CANCELLED,

    /**
     * Unlike CANCELLED and STOPPED, this constant has no description. Code that switches on this
     * enum must handle it on its own.
     */
    INTENTIONAL_INTERRUPTED,
    /**
     * Event type unknown.
     */
    UNKNOWN,
    /**
     * Event for custom action.
     */
    CUSTOM
}
