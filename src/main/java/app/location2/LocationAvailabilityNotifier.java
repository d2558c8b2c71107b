/*
 * ListenerHolder notifier passing the stored LocationAvailability to the held LocationCallback's
 * onLocationAvailability; a listener of another type makes the cast throw, and failed deliveries
 * are ignored.
 */
package app.location2;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityNotifier implements ListenerHolder.Notifier {
    public final LocationAvailability availability;

    @Override
    public final void notifyListener(Object obj) {
        ((LocationCallback)obj).onLocationAvailability(availability);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }

    public LocationAvailabilityNotifier(LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }
}
