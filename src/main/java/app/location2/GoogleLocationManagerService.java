/*
 * Declares the calls a client can make to the location manager over a binder; LocationManagerProxy
 * implements each one by writing its arguments into a parcel and sending a transaction. Calls
 * taking a TaskResultHolder or ResultNotifier send that object along with the request.
 * getCurrentLocationWithToken, getLocationAvailability and getLastLocation return their value
 * directly.
 */
package app.location2;

import android.location.Location;
import android.os.IInterface;

import app.location.CancelToken;
import b5.ActivityUpdateRequest;
import b5.CurrentLocationRequest;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

public interface GoogleLocationManagerService extends IInterface {
    void requestLocationUpdatesPending(PendingLocationUpdate pendingLocationUpdate, TaskResultHolder taskResultHolder);

    @Deprecated
    void setMockMode(boolean isMockMode);

    @Deprecated
    void removeGeofences(GeofenceCallback geofenceCallback);

    /**
     * The returned CancelToken is null when the service sends no binder back.
     */
    @Deprecated
    CancelToken getCurrentLocationWithToken(CurrentLocationRequest request, TestRunner testRunner);

    @Deprecated
    void injectLocation(Location location);

    void injectLocationWithCallback(Location location, TaskResultHolder taskResultHolder);

    @Deprecated
    LocationAvailability getLocationAvailability(String s);

    void setInstantEnabled(boolean isEnabled, TaskResultHolder taskResultHolder);

    void removeLocationRequests(ResultNotifier resultNotifier);

    @Deprecated
    void requestActivityUpdates(ActivityUpdateRequest activityUpdateRequest, TestRunner testRunner);

    @Deprecated
    Location getLastLocation();

    void requestLocationUpdates(PendingLocationUpdate pendingLocationUpdate, LocationRequest request, TaskResultHolder taskResultHolder);
}
