// Stand-in for the fused location client of play-services-location (no Play services under
// Robolectric): answers from the platform LocationManager, whose locations a run can set.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A FusedLocationProviderClient over LocationManager: the last known location of the GPS, network
 * or passive provider, and updates from GPS (high accuracy) or the network provider. The other
 * calls have no stand-in.
 */
@SuppressLint("MissingPermission")
final class LocationManagerClient implements FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    LocationManagerClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the providers, or null when none has one. */
    @Override
    public Task<Location> getLastLocation() {
        // Unlike the real fused client, this stub does no fusing: it returns whichever last fix of
        // the GPS, network and passive providers has the latest time.
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // The Task comes back already complete, where the real client may complete it later.
        return Tasks.forResult(best);
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Only high accuracy maps to GPS; every other priority uses the network provider alone.
        // The stub also registers with a minimum distance of 0 m, ignoring the request's minimum
        // update distance, which the real client honours.
        String provider = request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        int maxUpdates = request.getMaxUpdates();
        android.location.LocationListener listener = new android.location.LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (++delivered >= maxUpdates) {
                    removeLocationUpdates(callback);
                }
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * Every call routed here throws UnsupportedOperationException in this stub, where the real
     * client returns a Task.
     */
    private static <T> T none() {
        throw new UnsupportedOperationException("no stand-in for this fused location call");
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        return none();
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        return none();
    }

    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return none();
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        return none();
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        return none();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
        return none();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        return none();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        return none();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        return none();
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        return none();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        return none();
    }

    @Override
    public Task<Void> flushLocations() {
        return none();
    }

    @Override
    public Task<Void> setMockMode(boolean mockMode) {
        return none();
    }

    @Override
    public Task<Void> setMockLocation(Location location) {
        return none();
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, Executor executor,
            DeviceOrientationListener listener) {
        return none();
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request,
            DeviceOrientationListener listener, Looper looper) {
        return none();
    }

    @Override
    public Task<Void> removeDeviceOrientationUpdates(DeviceOrientationListener listener) {
        return none();
    }
}
