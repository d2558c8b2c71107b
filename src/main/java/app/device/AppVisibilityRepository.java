package app.device;

import java.util.ArrayList;

public final class AppVisibilityRepository {

    public boolean isActive;
    public boolean isPaused;
    public boolean isEnabled;
    /**
     * Kept in insertion order, and the same listener can be added twice.
     */
    public final ArrayList<Listener> listeners = new ArrayList();

    public interface Listener {
        void onStart();
        void onStop();
    }
}
