/*
 * StateCallback whose start and stop notifications do nothing at all.
 */
package app.search;

import app.callbacks.StateCallback;

public final class NoOpListener implements StateCallback {

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }
}
