/*
 * Pending call whose j() wraps its listener holder in androidx.lifecycle.r_2, attaches b_2 with
 * this operation to a fresh task source, and passes wrapper, request and source to the client's M.
 */
package app.location2;

import com.google.android.gms.location.LocationRequest;

public final class RequestLocationUpdatesOp extends LocationApiOperation {
    public final k4.i_2 listenerHolder;
    public final LocationRequest locationRequest;

    public RequestLocationUpdatesOp(j4.e_2 googleApiClient, k4.i_2 listenerHolder, LocationRequest locationRequest) {
        super(googleApiClient);
        this.listenerHolder = listenerHolder;
        this.locationRequest = locationRequest;
    }

    @Override
    public final void j(j4.a_2.e_2 client) {
        o0_2 locationClient = (o0_2) client;
        androidx.lifecycle.r_2 listenerWrapper = new androidx.lifecycle.r_2(listenerHolder);
        LocationRequest locationRequest = this.locationRequest;
        h5.k_2 taskCompletionSource = new h5.k_2();
        // b_2 is attached before M is called, so it is in place however soon the task finishes.
        taskCompletionSource.a.b(new b_2(this));
        locationClient.M(listenerWrapper, locationRequest, taskCompletionSource);
    }
}
