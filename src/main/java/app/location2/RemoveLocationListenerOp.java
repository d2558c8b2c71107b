/*
 * Pending call that builds a key for its listener with k4.j_2.c and the simple class name of
 * b5.f_2, then gives the client's J that key, true and a fresh task source, to which b_2 is
 * attached first.
 */
package app.location2;

public final class RemoveLocationListenerOp extends LocationApiOperation {
    public final b5.f_2 locationListener;

    public RemoveLocationListenerOp(j4.e_2 googleApiClient, b5.f_2 locationListener) {
        super(googleApiClient);
        this.locationListener = locationListener;
    }

    @Override
    public final void j(j4.a_2.e_2 client) {
        o0_2 locationClient = (o0_2) client;
        k4.i_2.a_2 listenerKey = k4.j_2.c(locationListener, b5.f_2.class.getSimpleName());
        h5.k_2 taskCompletionSource = new h5.k_2();
        taskCompletionSource.a.b(new b_2(this));
        locationClient.J(listenerKey, true, taskCompletionSource);
    }
}
