package app.location2;

import com.google.android.gms.location.LocationAvailability;

/**
 * Delivers an availability change to the listener when the holder dispatches it.
 */
public final class LocationAvailabilityNotifier implements k4.i_2.b_2 {
    public final LocationAvailability availability;

    @Override
    public final void a(Object obj) {
        ((b5.f_2)obj).onLocationAvailability(availability);
    }

    @Override
    public final void b() {
    }

    public LocationAvailabilityNotifier(LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }
}
