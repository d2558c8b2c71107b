/*
 * ListenerHolder notifier delivering the stored LocationResult to the held LocationCallback's
 * onLocationResult; a listener of another type makes the cast throw, and a failed delivery is
 * ignored.
 */
package app.location2;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements ListenerHolder.Notifier {
    public final LocationResult result;

    @Override
    public final void notifyListener(Object obj) {
        ((LocationCallback)obj).onLocationResult(result);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    public LocationResultNotifier(LocationResult locationResult) {
        this.result = locationResult;
    }
}
