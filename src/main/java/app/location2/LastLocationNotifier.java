/*
 * Notifier for ListenerHolder: the cast requires the held listener to be a LocationListener,
 * otherwise notifyListener throws ClassCastException; a failed delivery needs no cleanup, so that
 * callback is empty.
 */
package app.location2;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

/**
 * When dispatched, hands the location given to the constructor to the listener.
 */
public final class LastLocationNotifier implements ListenerHolder.Notifier {
    public final Location location;

    @Override
    public final void notifyListener(Object obj) {
        ((LocationListener)obj).onLocationChanged(location);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    public LastLocationNotifier(Location location) {
        this.location = location;
    }
}
