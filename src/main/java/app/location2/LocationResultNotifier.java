package app.location2;

import com.google.android.gms.location.LocationResult;

/**
 * Delivers one location result to the listener when the holder dispatches it.
 */
public final class LocationResultNotifier implements k4.i_2.b_2 {
    public final LocationResult result;

    @Override
    public final void a(Object obj) {
        ((b5.f_2)obj).onLocationResult(result);
    }

    @Override
    public final void b() {
    }

    public LocationResultNotifier(LocationResult locationResult) {
        this.result = locationResult;
    }
}
