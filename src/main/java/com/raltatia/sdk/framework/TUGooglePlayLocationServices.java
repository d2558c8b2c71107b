/*
 * Tracks device location through the Google Play services fused location provider and keeps the
 * newest fix in static fields, which the static getters expose to the rest of the SDK.
 * connectToLocationServicesAndStart stores the request settings and checks permission.
 * buildApiClient then picks either a FusedLocationProviderClient reached by reflection or a
 * GoogleApiClient, depending on the library version constant, and startLocationUpdates asks for a
 * last known location and ongoing updates. Fixes from the one-shot tasks, the LocationCallback and
 * the legacy API all go through updateLocation. It drops mock fixes, rounds coordinates, saves
 * them through TNAT_SDK_LocationConfiguration, and either broadcasts a change or stops the SDK
 * when the fix falls outside the collection filter. All fix state and connection flags are static
 * and shared by every instance.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import com.google.android.gms.common.api.GoogleApiClient;



import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type the reflectively obtained fused client is held as; the GoogleApiClient callbacks
 * implemented here take part only on the legacy connection path.
 */
class TUGooglePlayLocationServices<T> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String FUSED_LOCATION_PROVIDER_CLIENT_CLASS_NAME =
            "com.google.android.gms.location.FusedLocationProviderClient";
    private static final String FUSED_LOCATION_PROVIDER_CLIENT_METHOD_NAME = "getFusedLocationProviderClient";
    /**
     * Threshold compared with the library constant GOOGLE_PLAY_SERVICES_VERSION_CODE in
     * buildApiClient, startLocationUpdates, connectToLocationServicesAndStart and
     * stopLocationUpdates: at or above it the FusedLocationProviderClient path runs, below it the
     * GoogleApiClient path; both are compile-time constants, so a given build always takes the
     * same branch.
     */
    private static final int FUSED_LOCATION_PROVIDER_CLIENT = 11717000;
    private static final String GET_LAST_LOCATION_METHOD_NAME = "getLastLocation";
    private static final String LOCATION_AVAILABILITY_METHOD_NAME = "getLocationAvailability";
    private static final String LOCATION_SERVICES_CLASS_NAME =
            "com.google.android.gms.location.LocationServices";
    /**
     * States stored in locationUpToDate: LOC_FRESH when availability is reported, LOC_OLD when it
     * is not, LOC_BG_RESTRICTED for stale saved data or background use without background
     * permission; 0 means not known yet.
     */
    public static final int LOC_BG_RESTRICTED = 3;
    public static final int LOC_FRESH = 1;
    private static final int LOC_OLD = 2;
    private static final String REMOVE_LOCATION_UPDATES_METHOD_NAME = "removeLocationUpdates";
    private static final String REQUEST_LOCATION_UPDATES_METHOD_NAME = "requestLocationUpdates";
    private static final String TAG = "TUGoogleLocationService";
    /**
     * Lock for buildApiClient; it is static because the connection flags it writes are static and
     * shared across instances.
     */
    private static final Object buildGoogleAPiClientObject = new Object();
    private GoogleApiClient googleApiClient = null;
    /**
     * lastKnownLat and lastKnownLng hold the reported, possibly rounded values, while the Actual
     * fields keep the unrounded ones used to widen accuracy; all start at the default error code,
     * which isLocationAvailable reads as no fix.
     */
    private static double lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
    private static Class<?> fusedLocationProviderClientClass = null;
    private static double lastKnownVerticalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
    private static boolean isConnecting = false;
    private static boolean isConnected = false;
    /**
     * Taken from Location.getElapsedRealtimeNanos, so it is in nanoseconds since boot, while
     * lastLocationChangeInDeviceTime is wall-clock milliseconds; getLastLocationAge prefers the
     * latter when it is positive.
     */
    private static long lastLocationChange = 0L;
    private static long lastLocationChangeInDeviceTime = 0L;
    private static int locationUpToDate = 0;
    /**
     * Set when a fix lies outside the collection filter; while true, updateLocation ignores every
     * fix, and only connectToLocationServicesAndStart clears it.
     */
    public static boolean isStoppingDueToInvalidLocation = false;
    private static Location lastFakeLocation = null;
    private static Location lastLocation = null;
    /**
     * With a zero threshold, any positive distance from the previous fix counts as movement in
     * updateLocation.
     */
    private static float NO_LOCATION_DISTANCE = 0.0f;
    private final static Object updateLocationObject = new Object();
    /**
     * Milliseconds since boot of the last broadcast, or of the first in-range fix; 0 means no
     * in-range fix has been seen yet.
     */
    private static long lastLocationUpdateBroadcast = 0;

    private Context context = null;
    private LocationRequest locationRequest = new LocationRequest();
    private boolean requestingLocationUpdates = false;
    /**
     * These defaults are overwritten by connectToLocationServicesAndStart: the distance is in
     * metres and both times are in milliseconds.
     */
    private long updateDistance = 20;
    private long updateTimePassive = 10000;
    private long updateTimeActive = 900000;
    /**
     * Counts real fixes that arrive within 500 m of the last mock fix; updateLocation resets it to
     * 0 whenever a mock fix arrives.
     */
    private int validLocationCounter = 0;
    private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;

    private T fusedLocationProviderClient = null;
    private Executor executor = null;
    /**
     * The same callback object is registered and removed on both paths, so it must stay one
     * instance for removeLocationUpdates to find the registration.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // An available location counts as fresh, and anything else as old. The same rule is
            // repeated in startLocationUpdates.
            locationUpToDate = locationAvailability.isLocationAvailable() ? LOC_FRESH : LOC_OLD;
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Location up to date = " + locationUpToDate, null);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation returns the newest fix in the batch, so older fixes delivered in the
            // same result are skipped.
            updateLocation(locationResult.getLastLocation());
        }
    };

    /**
     * When true, broadcasts are spaced by updateTimePassive instead of updateTimeActive;
     * locationTestDelta, when positive, adds a whole-second gap check in passesLocationDeltaTime.
     */
    private boolean runTestsOnPassiveLocationUpdate = false;
    private int locationTestDelta = 0;

    public TUGooglePlayLocationServices() {
    }

    /**
     * On the newer path the client is created once and counted as connected at once, since it has
     * no connect step; on the legacy path a GoogleApiClient is built with this object as its
     * callbacks, and isConnected stays false until onConnected. Either way the request settings
     * are then refreshed, and any exception leaves isConnected false.
     */
    private void buildApiClient() {
        synchronized (buildGoogleAPiClientObject) {
            try {
                if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT) {
                    if (fusedLocationProviderClient == null) {
                        // Needs context to be set first, because the reflective factory receives
                        // it.
                        fusedLocationProviderClient = getFusedLocationProviderClient();
                    }
                    isConnecting = false;
                    isConnected = true;
                } else {
                    if (googleApiClient == null) {
                        isConnected = false;
                        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
                        builder.addConnectionCallbacks(this);
                        builder.addOnConnectionFailedListener(this);
                        builder.addApi(LocationServices.API);
                        Handler handler = TNAT_SDK_HandlerThread.getMainSDKHandler();
                        // A missing SDK handler throws here and is caught below, so no legacy
                        // client is built and isConnected stays false.
                        java.util.Objects.requireNonNull(handler, "Handler must not be null");
                        builder.setHandler(handler);
                        googleApiClient = builder.build();
                    } else {
                        // An existing client only reports its current state, which lets
                        // connectToLocationServicesAndStart decide whether to call connect.
                        isConnected = googleApiClient.isConnected();
                    }
                }
                createLocationRequest();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                        "TUGoogleLocationService", "Failed to retrieve Google Play Service client", e);
                isConnected = false;
            }
        }
    }

    /**
     * Copies the current settings into the request; it runs from buildApiClient, so new values
     * from connectToLocationServicesAndStart take effect before updates are requested.
     */
    private void createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
        }
        // The active interval is the request interval and the passive one the fastest interval.
        // Both values are in milliseconds, like the broadcast timing in updateLocation.
        locationRequest.setInterval(updateTimeActive);
        locationRequest.setFastestInterval(updateTimePassive);
        // In metres: the provider does not deliver updates that moved less than updateDistance.
        locationRequest.setSmallestDisplacement(updateDistance);
        locationRequest.setPriority(requestType.getLocationRequestPriority());
    }

    /**
     * Reads the installed Play services package version; SDK_INT above 27 uses getLongVersionCode,
     * keeping the low 32 bits, so a long code of 4294967301 gives 5. Any lookup failure, including
     * a missing package, returns -1.
     */
    public static int getDeviceGooglePlayServicesVersion(Context aContext) {
        int version = -1;
        try {
            version = Build.VERSION.SDK_INT > 27
                    ? (int) (aContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode() & 0xffffffffL)
                    : aContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        }
        catch (Exception e) {
            // ignore
        }
        return version;
    }

    /**
     * Formats speed and bearing as a bracketed pair, for example "[3.5,90.0]"; unknown values
     * appear as their default codes.
     */
    public static String getFormatedLastKnownSpeedDirectionInfo() {
        return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
    }

    /**
     * Invokes the static LocationServices.getFusedLocationProviderClient(Context) reflectively
     * with the stored context and returns null on failure; the cast to T is unchecked.
     */
    private T getFusedLocationProviderClient() {
        T locationProvider = null;
        try {
            Method fusedLocationProviderClientMethod = LocationServices.class.getMethod(FUSED_LOCATION_PROVIDER_CLIENT_METHOD_NAME, Context.class);
            locationProvider = (T) fusedLocationProviderClientMethod.invoke(null, context);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error getting fused location provider client " + e.getMessage(), e);
        }
        return locationProvider;
    }

    /**
     * Cached in a static field, so every instance and every reflective lookup shares one Class
     * reference.
     */
    private Class<?> getFusedLocationProviderClientClass()  {
        if (fusedLocationProviderClientClass == null) {
            fusedLocationProviderClientClass = FusedLocationProviderClient.class;
        }
        return fusedLocationProviderClientClass;
    }

    /**
     * Only latitude and longitude are set, and they are the reported values, possibly rounded;
     * altitude, accuracy and time are left unset.
     */
    public static Location getLastKnownLocation() {
        Location currentLocation;
        currentLocation = new Location("");
        currentLocation.setLatitude(getLastKnownLatitude());
        currentLocation.setLongitude(getLastKnownLongitude());
        return currentLocation;
    }

    /**
     * @return Returns the age of the last fix in seconds, or the default error code if the computed age is negative
     */
    public static int getLastLocationAge() {
        // Example: a wall-clock stamp 42,500 ms old gives 42 seconds after integer division;
        // without a wall-clock stamp, the boot-relative nanosecond stamp is used, and if that is
        // also 0 the age equals the time since boot.
        int age = (int)(lastLocationChangeInDeviceTime > 0
                ? (System.currentTimeMillis() - lastLocationChangeInDeviceTime) / 1000
                : (SystemClock.elapsedRealtimeNanos() - lastLocationChange) / 1000000000);
        return (age < 0) ? T_StaticDefaultValues.getDefaultErrorCode() : age;
    }

    /**
     * Calls getLocationAvailability on the client by reflection and returns its Task, or null when
     * the lookup or call fails.
     */
    private Task<LocationAvailability> getLastLocationAvailabilityFromFusedLocationProvider(T fusedLocationProviderClient) {
        Task<LocationAvailability> task = null;
        try {
            Class<?> locationServicesClass = getFusedLocationProviderClientClass();
            Method locationAvailabilityMethod = locationServicesClass.getMethod(LOCATION_AVAILABILITY_METHOD_NAME);
            task = (Task<LocationAvailability>) locationAvailabilityMethod.invoke(fusedLocationProviderClient);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error getting location availability: " + e.getMessage(), e);
        }
        return task;
    }

    /**
     * Calls getLastLocation by reflection; the Task result can be a null Location when the
     * provider has no cached fix, and updateLocation skips a null.
     */
    private Task<android.location.Location> getLastLocationFromFusedLocationProvider(T fusedLocationProviderClient) {
        Task<android.location.Location> task = null;
        try {
            Class<?> locationServicesClass = getFusedLocationProviderClientClass();
            Method lastLocationMethod = locationServicesClass.getMethod(GET_LAST_LOCATION_METHOD_NAME);
            task = (Task<android.location.Location>) lastLocationMethod.invoke(fusedLocationProviderClient);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error getting last location: " + e.getMessage(), e);
        }
        return task;
    }

    /**
     * Background use without background permission overrides whatever state was stored, so callers
     * see LOC_BG_RESTRICTED even after a fresh fix.
     */
    public static int isLocationUpToDate() {
        if (TNAT_SDK_BackgroundCheck.isBackground() &&
            !TUUtilityFunctions.checkBackgroundLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext())) {
            return LOC_BG_RESTRICTED;
        } else {
            return locationUpToDate;
        }
    }

    /**
     * All bounds are inclusive and there is no wrap across the antimeridian: with min 0,0 and max
     * 10,30, a point at 10,30 matches, and a range with minLng above maxLng matches nothing.
     */
    public static boolean locationInRange(Location location, double minLat, double minLng, double maxLat, double maxLng) {
        return (minLat <= location.getLatitude() && location.getLatitude() <= maxLat
                && minLng <= location.getLongitude() && location.getLongitude() <= maxLng
        );
    }

    /**
     * Example with a 10000 ms interval: a gap of 9200 ms passes and 8500 ms fails; with
     * locationTestDelta 30, a gap of 30500 ms gives 30 whole seconds and fails, while 31000 ms
     * gives 31 and passes.
     */
    private boolean passesLocationDeltaTime(long currentTimeMs, long minUpdateTimeBetween) {
        long msDifference = currentTimeMs - lastLocationUpdateBroadcast;
        // Tolerate updates arriving up to one second before the requested interval
        if (msDifference < (minUpdateTimeBetween - 1000)) {
            return false;
        }
        if (locationTestDelta > 0) {
            long secondsDifference = msDifference / 1000;
            if (secondsDifference > locationTestDelta) {
                return true;
            }
            return false;
        }
        return true;
    }

    // Rounds the coordinate to the configured number of decimal places
    private double reduceLocationGranularity(double location) {
        double betterLocation = location;
        try {
            // HALF_UP example at precision 3: 45.12345 becomes 45.123 and -73.98765 becomes
            // -73.988; if the configuration or scaling throws, the input is returned unchanged.
            betterLocation = BigDecimal.valueOf(location).setScale(TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            // ignore
        }
        return betterLocation;
    }

    /**
     * Reflective removeLocationUpdates(LocationCallback); the returned task is not awaited, and
     * failures are only logged.
     */
    private void removeLocationUpdates(T fusedLocationProviderClient, LocationCallback locationCallback) {
        try {
            Class<?> locationServicesClass = getFusedLocationProviderClientClass();
            Method locationUpdatesMethod = locationServicesClass.getMethod(REMOVE_LOCATION_UPDATES_METHOD_NAME, LocationCallback.class);
            locationUpdatesMethod.invoke(fusedLocationProviderClient, locationCallback);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error removing location updates: " + e.getMessage(), e);
        }
    }

    /**
     * Reflective requestLocationUpdates(LocationRequest, LocationCallback, Looper); the callbacks
     * run on the given looper's thread.
     */
    private void requestingLocationUpdates(T fusedLocationProviderClient,
                                              LocationRequest locationRequest, LocationCallback locationCallback, Looper looper) {
        try {
            Class<?> locationServicesClass = getFusedLocationProviderClientClass();
            Method locationUpdatesMethod = locationServicesClass
                    .getMethod(REQUEST_LOCATION_UPDATES_METHOD_NAME, LocationRequest.class, LocationCallback.class, Looper.class);
            locationUpdatesMethod.invoke(fusedLocationProviderClient, locationRequest, locationCallback, looper);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error requesting location updates: " + e.getMessage(), e);
        }
    }

    /**
     * The action string comes from TUSDKCallbacks; listeners registered with TUBroadcastManager
     * for that action receive it.
     */
    private static void sendLocationChangeBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(TUSDKCallbacks.getLocationChangedAction());
        TUBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each key except the device-time stamp is required; getDouble throws on a missing key, so
     * fields read before it keep their new values and later ones keep their old values. The
     * optional last key lets strings saved without it still load.
     */
    public static void setLocationFromString(String savedLocationString) {
        try {
            JSONObject savedLocationJSON = new JSONObject(savedLocationString);
            lastKnownLat = savedLocationJSON.getDouble("lastKnownLat");
            lastKnownLng = savedLocationJSON.getDouble("lastKnownLng");
            lastKnownSpeed = savedLocationJSON.getDouble("lastKnownSpeed");
            lastKnownAltitude = savedLocationJSON.getDouble("lastKnownAltitude");
            lastKnownBearing = savedLocationJSON.getDouble("lastKnownBearing");
            lastKnownHorizontalAccuracy = savedLocationJSON.getDouble("lastKnownHorizontalAccuracy");
            lastKnownVerticalAccuracy = savedLocationJSON.getDouble("lastKnownVerticalAccuracy");
            lastLocationChange = savedLocationJSON.getLong("lastLocationChange");
            if (savedLocationJSON.has("lastLocationChangeInDeviceTime")) {
                lastLocationChangeInDeviceTime = savedLocationJSON.getLong("lastLocationChangeInDeviceTime");
            }
        } catch (JSONException e) {
            TNAT_SDK_Logger.w(TAG, "Error retrieving stale location: " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        try {
            // Uses the calling thread's looper when it has one, otherwise the SDK looper; a null
            // looper means only the one-shot reads happen, with no ongoing updates.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : TNAT_SDK_HandlerThread.getMainSDKLooper();
            if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT) {
                if (fusedLocationProviderClient == null) {
                    return;
                }
                if (executor == null) {
                    // Posts task results to the front of the SDK handler queue, so the one-shot
                    // results reach updateLocation on the SDK thread ahead of already queued work.
                    executor = new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            try {
                                TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(runnable);
                            } catch (Exception e) {
                                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                                        "Error getting last location: " + GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE + ", " + e.getMessage(), e);
                            }
                        }
                    };
                }
                getLastLocationFromFusedLocationProvider(fusedLocationProviderClient).addOnSuccessListener(executor, new OnSuccessListener<android.location.Location>() {
                    @Override
                    public void onSuccess(android.location.Location location) {
                        updateLocation(location);
                    }
                });
                getLastLocationAvailabilityFromFusedLocationProvider(fusedLocationProviderClient).addOnSuccessListener(executor, new OnSuccessListener<LocationAvailability>() {
                    @Override
                    public void onSuccess(LocationAvailability locationAvailability) {
                        // Same mapping as the callback's onLocationAvailability, applied to the
                        // one-shot availability result.
                        locationUpToDate = locationAvailability.isLocationAvailable() ? LOC_FRESH : LOC_OLD;
                        TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Location up to date = " + locationUpToDate, null);
                    }
                });

                // This path keeps no requestingLocationUpdates flag, so it registers on each
                // start; connectToLocationServicesAndStart removes the old registration first
                // through stopLocationUpdates.
                if (looper != null) {
                    requestingLocationUpdates(fusedLocationProviderClient, locationRequest, locationCallback, looper);
                }
            } else {
                // Legacy path: getLastLocation needs a connected client, which is why onConnected
                // calls this method.
                FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
                android.location.Location location = fusedLocationApi.getLastLocation(googleApiClient);
                updateLocation(location);
                if (isConnected) {
                    // Keeps the callback from being registered twice; the flag is cleared only in
                    // stopLocationUpdates.
                    if (!requestingLocationUpdates && looper != null) {
                        fusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationCallback, looper);
                        requestingLocationUpdates = true;
                    }
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error start location updates: " + e.getMessage(), e);
        }
    }

    private void updateLocation(android.location.Location lastLocation) {
        synchronized (updateLocationObject) {
            // After an out-of-range stop, fixes are ignored until
            // connectToLocationServicesAndStart clears the flag.
            if (isStoppingDueToInvalidLocation) {
                return;
            }
            if (lastLocation != null) {
                try {
                    int deviceVersion = Build.VERSION.SDK_INT;
                    // A mock fix is remembered but never stored, and it restarts the count of real
                    // fixes needed near it.
                    if (lastLocation.isFromMockProvider()) {
                        lastFakeLocation = lastLocation;
                        validLocationCounter = 0;
                        return;
                    }
                    if (TUGooglePlayLocationServices.lastFakeLocation != null) {
                        // Example: after a mock fix, the next five real fixes within 500 m are
                        // dropped as the counter goes 0 to 5, and the sixth clears
                        // lastFakeLocation and is accepted; a real fix 500 m or more away is
                        // accepted at once and leaves the mock fix in place.
                        if (lastLocation.distanceTo(TUGooglePlayLocationServices.lastFakeLocation) < 500) {
                            if (validLocationCounter < 5) {
                                validLocationCounter++;
                                return;
                            } else {
                                TUGooglePlayLocationServices.lastFakeLocation = null;
                            }
                        }
                    }

                    // Milliseconds since boot, used only for broadcast spacing against
                    // lastLocationUpdateBroadcast.
                    long currentTime = SystemClock.elapsedRealtime();
                    if (-90 <= lastLocation.getLatitude() && lastLocation.getLatitude() <= 90) {
                        lastKnownActualLat = lastLocation.getLatitude();
                        // A negative precision turns rounding off; the unrounded value is always
                        // kept in the Actual field for the accuracy widening below.
                        lastKnownLat = TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0
                                ? reduceLocationGranularity(lastKnownActualLat)
                                : lastKnownActualLat;
                    } else {
                        // An out-of-range coordinate stores the not-performed code in both the
                        // reported and the actual field.
                        lastKnownLat = lastKnownActualLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    if (-180 <= lastLocation.getLongitude() && lastLocation.getLongitude() <= 180) {
                        lastKnownActualLng = lastLocation.getLongitude();
                        lastKnownLng = TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0
                                ? reduceLocationGranularity(lastKnownActualLng)
                                : lastKnownActualLng;
                    } else {
                        lastKnownLng = lastKnownActualLng = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    if (lastLocation.hasAltitude()) {
                        lastKnownAltitude = lastLocation.getAltitude();
                    } else {
                        lastKnownAltitude = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    if (lastLocation.hasSpeed()) {
                        lastKnownSpeed = lastLocation.getSpeed();
                        // The two codes differ on purpose: a NaN reading becomes the error code,
                        // and an absent reading becomes the not-performed code.
                        lastKnownSpeed = Double.isNaN(lastKnownSpeed) ?
                                T_StaticDefaultValues.getDefaultErrorCode() : lastKnownSpeed;
                    } else {
                        lastKnownSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    if (lastLocation.hasBearing()) {
                        lastKnownBearing = lastLocation.getBearing();
                        lastKnownBearing = Double.isNaN(lastKnownBearing) ?
                                T_StaticDefaultValues.getDefaultErrorCode() : lastKnownBearing;
                    } else {
                        lastKnownBearing = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    if (lastLocation.hasAccuracy()) {
                        double reportedAccuracy = (double) lastLocation.getAccuracy();
                        lastKnownHorizontalAccuracy = reportedAccuracy >= 0
                                ? reportedAccuracy
                                : T_StaticDefaultValues.getDefaultErrorCode();
                        // When coordinates are rounded, widen the accuracy by the distance between the actual and rounded position
                        if (TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0
                                && lastKnownHorizontalAccuracy >= 0 && isLocationAvailable()
                                && lastKnownLat != T_StaticDefaultValues.getDefaultTestNotPerformedCode()
                                && lastKnownLng != T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                            // Example at precision 2: actual 45.12345,0 rounds to 45.12,0, about
                            // 384 m apart, so a reported accuracy of 10 m becomes about 394 m.
                            android.location.Location actualLoc = new android.location.Location("Actual Loc");
                            actualLoc.setLatitude(lastKnownActualLat);
                            actualLoc.setLongitude(lastKnownActualLng);
                            android.location.Location roundedLoc = new android.location.Location("Rounded Loc");
                            roundedLoc.setLatitude(lastKnownLat);
                            roundedLoc.setLongitude(lastKnownLng);
                            lastKnownHorizontalAccuracy += actualLoc.distanceTo(roundedLoc);
                        }
                    } else {
                        lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                    }
                    // Vertical accuracy exists only from API 26; below that, or when the fix lacks
                    // it, the previous stored value stays, and a zero reading counts as an error.
                    if (deviceVersion > 25) {
                        if (lastLocation.hasVerticalAccuracy()) {
                            lastKnownVerticalAccuracy = lastLocation.getVerticalAccuracyMeters();
                            lastKnownVerticalAccuracy = (lastKnownVerticalAccuracy == 0.0 || Double.isNaN(lastKnownVerticalAccuracy))
                                    ? T_StaticDefaultValues.getDefaultErrorCode()
                                    : lastKnownVerticalAccuracy;
                        }
                    }
                    // The timestamps advance on a fresh state, on the first fix, or on any
                    // movement; a stationary repeat keeps the old stamps, so getLastLocationAge
                    // keeps growing.
                    if (locationUpToDate == LOC_FRESH
                        || TUGooglePlayLocationServices.lastLocation == null
                        || lastLocation.distanceTo(TUGooglePlayLocationServices.lastLocation) > NO_LOCATION_DISTANCE) {
                        lastLocationChange = lastLocation.getElapsedRealtimeNanos();
                        lastLocationChangeInDeviceTime = System.currentTimeMillis();
                    }
                    // Saved so that useStaleLocation can reload these values through
                    // setLocationFromString when permission is missing.
                    TNAT_SDK_LocationConfiguration.setLastKnownLocation(lastKnownLat,
                            lastKnownLng,
                            lastKnownAltitude,
                            lastKnownSpeed,
                            lastKnownBearing,
                            lastKnownHorizontalAccuracy,
                            lastKnownVerticalAccuracy,
                            lastLocationChange,
                            lastLocationChangeInDeviceTime);
                    // Stored before the range check, so the next fix measures its movement against
                    // this one even if this one triggers a stop.
                    TUGooglePlayLocationServices.lastLocation = lastLocation;
                    if (TUUtilityFunctions.isCurrentLocationInRange(TNAT_INTERNAL_Globals.getConfiguration().collectionLocationFilter, false)) {
                        long minTimeToNextBroadcast = runTestsOnPassiveLocationUpdate ?  updateTimePassive :
                                updateTimeActive;
                        // The first in-range fix only starts the clock and sends no broadcast;
                        // later ones broadcast once passesLocationDeltaTime allows it, for example
                        // 899500 ms after the last one with a 900000 ms active interval.
                        if (lastLocationUpdateBroadcast == 0) {
                            lastLocationUpdateBroadcast = currentTime;
                        } else {
                            if (passesLocationDeltaTime(currentTime, minTimeToNextBroadcast)) {
                                lastLocationUpdateBroadcast = currentTime;
                                sendLocationChangeBroadcast(context);
                            }
                        }
                    } else {
                        TNAT_SDK_Logger.i(TAG, "STOP - Location NOT IN RANGE");
                        // The flag is set before the stop, so fixes still arriving while the SDK
                        // shuts down return early.
                        isStoppingDueToInvalidLocation = true;
                        TNAT_SDK_Helper.fullStop(false, true);
                    }
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error during updating location: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Marks the state as background-restricted and reloads the saved fix; if nothing was saved,
     * the static values stay as they were.
     */
    public static void useStaleLocation() {
        locationUpToDate = LOC_BG_RESTRICTED;
        String savedLocation = TNAT_SDK_LocationConfiguration.getLastKnownLocation(TNAT_INTERNAL_Globals.getContext());
        if (savedLocation != null) {
            TUGooglePlayLocationServices.setLocationFromString(savedLocation);
        }
    }

    /**
     * Order matters: the context must be set before buildApiClient uses it, and old updates are
     * stopped before the settings are overwritten. Without location permission it falls back to
     * the saved fix and requests nothing. On the legacy path, a client that is not connected gets
     * connect(), and updates then begin in onConnected.
     */
    public void connectToLocationServicesAndStart(Context aContext, long aMinDistance,
            long aUpdateTimeActive, long aUpdateTimePassive, final TULocationRequestType locationRequestType,
            boolean aRunTestsOnPassiveLocationUpdate, int aLocationTestDelta) {
        isConnecting = true;
        try {
            isStoppingDueToInvalidLocation = false;
            context = aContext;
            if (fusedLocationProviderClient != null || googleApiClient != null) {
                stopLocationUpdates();
            }
            updateTimePassive = aUpdateTimePassive;
            updateTimeActive = aUpdateTimeActive;
            updateDistance = aMinDistance;
            requestType = locationRequestType;
            runTestsOnPassiveLocationUpdate = aRunTestsOnPassiveLocationUpdate;
            locationTestDelta = aLocationTestDelta;
            if (!TUUtilityFunctions.checkLocationPermissionAvailability(aContext)) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "No Location permissions enabled.", null);
                useStaleLocation();
                return;
            }
            buildApiClient();
            if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT) {
                startLocationUpdates();
            } else {
                if (!isConnected() && googleApiClient != null) {
                    googleApiClient.connect();
                } else if (requestingLocationUpdates && googleApiClient != null) {
                    startLocationUpdates();
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Failed connect to Google Play Services", e);
        }
    }

    /**
     * Legacy path only; it returns early when the client has been discarded, and otherwise
     * announces the connection before starting updates.
     */
    @Override
    @Deprecated
    public void onConnected(Bundle bundle) {
        String tag = TAG;
        try {
            if (googleApiClient == null) {
                return;
            }
            isConnecting = false;
            isConnected = true;
            Intent intent = new Intent();
            intent.setAction(TUSDKCallbacks.getLocationServiceConnected());
            TUBroadcastManager.getInstance(context).sendBroadcast(intent);
            startLocationUpdates();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, tag, "Error in GooglePlay onConnected: " + e.getMessage(), e);
        }
    }

    @Override
    @Deprecated
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String tag = TAG;
        TULog.utilitiesLog(TUBaseLogCode.INFO.high, tag, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode(), null);
        isConnecting = false;
        // Resetting the coordinates to the error code makes isLocationAvailable return false;
        // vertical accuracy and the timestamps are not reset.
        lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
        if (connectionResult.hasResolution()) {
            try {
                // A resolution can only be launched from an Activity context; any other context
                // only logs, and an exception while launching is caught and logged.
                if (context instanceof Activity) {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.high, tag, "Failed but starting resolution", null);
                    Activity activity = (Activity) context;
                    if (connectionResult.hasResolution()) {
                        PendingIntent pendingIntent = connectionResult.getResolution();
                        java.util.Objects.requireNonNull(pendingIntent);
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 9000, null, 0, 0, 0);
                    }
                } else {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.high, tag, "Failed and not starting resolution", null);
                }
            } catch (Exception e) {
                String str = "Failed and error trying to find resolution:";
                TULog.utilitiesLog(TUBaseLogCode.INFO.high, tag, str, e);
            }
        } else {
            TULog.utilitiesLog(TUBaseLogCode.INFO.high, tag, "Failed and no resolution.", null);
        }
    }

    @Override
    @Deprecated
    public void onConnectionSuspended(int i) {
        isConnected = false;
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * On the newer path the callback is removed but the client is kept; on the legacy path the
     * client is disconnected and discarded only when connected and requesting, so buildApiClient
     * builds a new one. isConnected ends false either way.
     */
    public void stopLocationUpdates() {
        try {
            if (GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE >= FUSED_LOCATION_PROVIDER_CLIENT) {
                if (fusedLocationProviderClient != null) {
                    removeLocationUpdates(fusedLocationProviderClient, locationCallback);
                }
            } else {
                if (isConnected && requestingLocationUpdates) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallback);
                    googleApiClient.disconnect();
                    googleApiClient = null;
                    requestingLocationUpdates = false;
                }
            }
            isConnected = false;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error remove location updates: " + e.getMessage(), e);
        }
    }

    public static double getLastKnownAltitude() {
        return lastKnownAltitude;
    }

    private static double getLastKnownBearing() {
        return lastKnownBearing;
    }

    public static double getLastKnownHorizontalAccuracy() {
        return lastKnownHorizontalAccuracy;
    }

    public static double getLastKnownLatitude() {
        return lastKnownLat;
    }

    public static double getLastKnownLongitude() {
        return lastKnownLng;
    }

    private static double getLastKnownSpeed() {
        return lastKnownSpeed;
    }

    public static double getLastKnownVerticalAccuracy() {
        return lastKnownVerticalAccuracy;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Reads the reported, possibly rounded fields; only the error code counts as missing.
     */
    public static boolean isLocationAvailable() {
        if (lastKnownLat != T_StaticDefaultValues.getDefaultErrorCode() && lastKnownLng != T_StaticDefaultValues.getDefaultErrorCode()) {
            return true;
        }
        return false;
    }

    public static void resetLocationUpToDate() {
        // Back to the unknown state until the next availability report.
        locationUpToDate = 0;
    }

    public static boolean validLatitudeAndLongitude(double lat, double lon) {
        // Inclusive ranges: 90,-180 is valid and 90.0001,0 is not.
        return (-90 <= lat && lat <= 90 && -180 <= lon && lon <= 180);
    }

    public static boolean validLocation(android.location.Location location) {
        return (validLatitudeAndLongitude(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Returns the distance in metres that createLocationRequest passes to setSmallestDisplacement.
     */
    public long getMinDistance() {
        return this.updateDistance;
    }
}
