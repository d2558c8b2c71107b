package app.location2;

import com.google.android.gms.common.api.Status;

/**
 * Base for location API calls; the result is the Status itself, and failures are reported through
 * that same Status.
 */
public abstract class LocationApiOperation extends com.google.android.gms.common.api.internal.a_2 {
    public LocationApiOperation(j4.e_2 googleApiClient) {
        super(s_2.k, googleApiClient);
    }

    @Override
    public final void a(Status status) {
        f(status);
    }

    @Override
    public final Status c(Status status) {
        return status;
    }
}
