/*
 * Notifier that casts its argument to b5.g_2, which throws for any other type, then calls flush()
 * on the held m0_2's b field; b() does nothing.
 */
package app.location2;

public final class LocationFlushNotifier implements k4.i_2.b_2 {
    public final m0_2 locationCallbackTask;

    @Override
    public final void a(Object obj) {
        b5.g_2 callback = (b5.g_2)obj;
        locationCallbackTask.b.flush();
    }

    @Override
    public final void b() {
    }

    public LocationFlushNotifier(m0_2 locationCallbackTask) {
        this.locationCallbackTask = locationCallbackTask;
    }
}
