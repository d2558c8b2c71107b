package app.device;

import java.util.ArrayList;

/**
 * Whether the app is in the foreground, as the engine hears it, and the listeners told of each
 * change.
 */
public final class AppVisibilityRepository {

    public boolean isActive;
    public boolean isPaused;
    public boolean isEnabled;
    /**
     * Kept in insertion order, and the same listener can be added twice.
     */
    public final ArrayList<Listener> listeners = new ArrayList();
    public volatile boolean foregroundEventReceived;
    public volatile boolean backgroundEventReceived;
    private volatile boolean appVisible;

    public interface Listener {
        void onAppForeground();
        void onAppBackground();
    }

    public boolean getAppVisible() {
        return appVisible;
    }

    /** Takes the app's visibility and tells the listeners it came to the foreground or left it. */
    public void setAppVisible(boolean visible) {
        ArrayList<Listener> toTell;
        synchronized (listeners) {
            appVisible = visible;
            if (visible) {
                foregroundEventReceived = true;
            } else {
                backgroundEventReceived = true;
            }
            toTell = new ArrayList<>(listeners);
        }
        for (Listener listener : toTell) {
            if (visible) {
                listener.onAppForeground();
            } else {
                listener.onAppBackground();
            }
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
