package app.callbacks;

/**
 * Told when a piece of work starts and when it stops.
 */
public interface StateCallback {

    void onStarted();

    void onStopped();
}
