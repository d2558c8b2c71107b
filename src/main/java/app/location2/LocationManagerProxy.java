/*
 * Client-side binder proxy for the location manager service. Each method obtains a parcel already
 * carrying the interface token, writes its arguments in a fixed order and sends one transaction
 * with a method-specific code; the order and codes must match what the service reads. Methods
 * without a result use transactOneway. The three methods that return a value use
 * transactAndRecycle, read the reply and recycle it themselves.
 */
package app.location2;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.location.CancelToken;
import app.location.CancelTokenProxy;
import b5.ActivityUpdateRequest;
import b5.CurrentLocationRequest;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

public final class LocationManagerProxy extends InterfaceProxy implements GoogleLocationManagerService {

    public LocationManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService", 0);
    }

    @Override
    public void requestLocationUpdatesPending(PendingLocationUpdate pendingLocationUpdate, TaskResultHolder taskResultHolder) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, pendingLocationUpdate);
        // The result holder is optional, so it goes through the nullable writer while the update
        // itself does not.
        ParcelUtils.writeNullableParcelable(parcel, taskResultHolder);
        transactOneway(89, parcel);
    }

    @Override
    public void setMockMode(boolean isMockMode) {
        Parcel parcel = obtainParcelWithToken();
        // The boolean travels as an int, 1 for true and 0 for false.
        parcel.writeInt(isMockMode ? 1 : 0);
        transactOneway(12, parcel);
    }

    @Override
    public void removeGeofences(GeofenceCallback geofenceCallback) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, geofenceCallback);
        transactOneway(59, parcel);
    }

    @Override
    public CancelToken getCurrentLocationWithToken(CurrentLocationRequest request, TestRunner testRunner) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeNullableParcelable(parcel, testRunner);
        // The reply is read after the call returns and must be recycled here once the token is
        // extracted.
        Parcel parcel1 = transactAndRecycle(87, parcel);
        IBinder iBinder = parcel1.readStrongBinder();
        CancelToken token;
        // A missing binder in the reply yields a null token.
        if (iBinder == null) {
            token = null;
        } else {
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
            // If the binder lives in this process, its local CancelToken is used directly;
            // otherwise calls go through a CancelTokenProxy over the binder.
            token = localInterface instanceof CancelToken ? (CancelToken) localInterface : new CancelTokenProxy(iBinder);
        }
        parcel1.recycle();
        return token;
    }

    @Override
    public void injectLocation(Location location) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, location);
        transactOneway(13, parcel);
    }

    @Override
    public void injectLocationWithCallback(Location location, TaskResultHolder taskResultHolder) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, location);
        ParcelUtils.writeNullableParcelable(parcel, taskResultHolder);
        transactOneway(85, parcel);
    }

    @Override
    public LocationAvailability getLocationAvailability(String s) {
        Parcel parcel = obtainParcelWithToken();
        // The string is the only argument, written right after the token.
        parcel.writeString(s);

        Parcel parcel1 = transactAndRecycle(34, parcel);

        // The reply holds a single LocationAvailability, read with its CREATOR.
        LocationAvailability locationAvailability = (LocationAvailability) ParcelUtils.readParcelable(parcel1, LocationAvailability.CREATOR);
        parcel1.recycle();
        return locationAvailability;
    }

    @Override
    public void setInstantEnabled(boolean isEnabled, TaskResultHolder taskResultHolder) {
        Parcel parcel = obtainParcelWithToken();
        parcel.writeInt(isEnabled ? 1 : 0);
        ParcelUtils.writeNullableParcelable(parcel, taskResultHolder);
        transactOneway(84, parcel);
    }

    @Override
    public void removeLocationRequests(ResultNotifier resultNotifier) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeNullableParcelable(parcel, resultNotifier);
        transactOneway(67, parcel);
    }

    @Override
    public void requestActivityUpdates(ActivityUpdateRequest activityUpdateRequest, TestRunner testRunner) {
        Parcel parcel = obtainParcelWithToken();
        ParcelUtils.writeParcelable(parcel, activityUpdateRequest);
        ParcelUtils.writeNullableParcelable(parcel, testRunner);
        transactOneway(82, parcel);
    }

    @Override
    public Location getLastLocation() {
        Parcel parcel = obtainParcelWithToken();
        // No arguments follow the token; the reply carries the last Location.
        Parcel parcel1 = transactAndRecycle(7, parcel);
        Location location = (Location) ParcelUtils.readParcelable(parcel1,  Location.CREATOR);
        parcel1.recycle();
        return location;
    }

    @Override
    public void requestLocationUpdates(PendingLocationUpdate pendingLocationUpdate, LocationRequest request, TaskResultHolder taskResultHolder) {
        Parcel parcel = obtainParcelWithToken();
        // The update is written before the LocationRequest, then the optional result holder.
        ParcelUtils.writeParcelable(parcel, pendingLocationUpdate);
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeNullableParcelable(parcel, taskResultHolder);
        transactOneway(88, parcel);
    }
}
