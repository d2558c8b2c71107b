package testing;

/**
 * The stage of the speed test the speed-test screen is showing.
 */
public enum TestState {
    /**
     * Declared in run order; moving a constant changes its ordinal.
     */
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_RUNNING,
    UPLOAD_RUNNING,
    UPLOAD_FINISHED
}
