/*
 * Base for location calls queued on a GoogleApiClient under LocationServices.API with Status as
 * the result type: a failure Status is returned as the result itself, and setResult casts any
 * result to Status.
 */
package app.location2;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationServices;

public abstract class LocationApiOperation extends BaseImplementation.ApiMethodImpl {
    public LocationApiOperation(GoogleApiClient googleApiClient) {
        super(LocationServices.API, googleApiClient);
    }

    @Override
    public final void setResult(Object status) {
        super.setResult((Status) status);
    }

    @Override
    public final Status createFailedResult(Status status) {
        return status;
    }
}
