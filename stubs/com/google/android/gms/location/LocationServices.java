// Stand-in for com.google.android.gms.location.LocationServices (play-services-location): the real
// clients talk to the Play services app, which Robolectric lacks. This one hands out a fused
// location client that answers from the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location APIs: the fused client here is {@link LocationManagerClient}.
 */
public class LocationServices {

    /** The API handle; building a GoogleApiClient on it fails, as there is no Play services. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());

    /** The GoogleApiClient-era API has no stand-in. */
    public static final FusedLocationProviderApi FusedLocationApi = null;

    private LocationServices() {
    }

    /**
     * Answers from LocationManager, unlike the real client, which needs Play services.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new LocationManagerClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new LocationManagerClient(activity);
    }
}
