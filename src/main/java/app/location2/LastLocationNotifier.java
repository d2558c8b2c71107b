package app.location2;

import android.location.Location;

/**
 * When dispatched, calls the listener's a() method; the location given to the constructor is not
 * kept.
 */
public final class LastLocationNotifier implements k4.i_2.b_2 {
    @Override
    public final void a(Object obj) {
        ((b5.g_2)obj).a();
    }

    @Override
    public final void b() {
    }

    public LastLocationNotifier(Location location) {
    }
}
