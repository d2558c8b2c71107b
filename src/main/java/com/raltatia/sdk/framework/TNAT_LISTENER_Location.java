/*
 * Listens for location-changed broadcasts and starts a QoS test for each one that arrives more
 * than ten seconds after the receiver was registered. It also creates, starts and tears down the
 * location listener held in the globals, and exposes the last-known position and two configurable
 * accuracy gates. connectToLocationServices registers the receiver and then creates and starts the
 * listener. removeLocationServices undoes both steps and clears isInitialized. All state is
 * static, so every caller shares one receiver and one registration flag.
 */
package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

class TNAT_LISTENER_Location {

    private static final String TAG = "TNAT_LISTENER_Location";

    /**
     * Prevents registering the receiver twice, and prevents unregistering it when it was never
     * registered.
     */
    private static boolean receiverRegistered = false;

    /**
     * Set only after the listener has actually been started, and cleared by
     * removeLocationServices.
     */
    private static boolean isInitialized = false;

    /**
     * Registration time plus OFFSET, in milliseconds. If registration happens at 1000000, this is
     * 1010000, so a broadcast at 1005000 is ignored.
     */
    private static long startTime;

    //10 seconds after starting start from new location
    private final static long OFFSET = 10000;

    private static BroadcastReceiver newLocationReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            TNAT_SDK_Logger.i(TAG, "new Location Received");

            // Drops updates that arrive during the grace period after registration.
            if (!isLocationFromStart()) {
                return;
            }

            try {
                TNAT_SDK_Helper.startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.LocationChange, 0);
            } catch (final Exception e) {
                TNAT_SDK_Logger.e(TAG, "NEW Location Received Error.", e);
            }
        }
    };

    public TNAT_LISTENER_Location() {}

    /**
     * Reads the cached app state from getAppState(), not a fresh process query. When background
     * collection must stop, it switches to stale locations, removes the receiver and listener, and
     * returns before anything is registered.
     */
    public static void connectToLocationServices(final boolean backgroundInit) {
        TNAT_SDK_Logger.i(TAG, "connect To Location Services ");

        if (TNAT_SDK_BackgroundCheck.shouldStopLocationUpdatesOnBackground(TNAT_SDK_BackgroundCheck.getAppState())) {
            TNAT_SDK_Logger.i(TAG, "STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION");
            TUGooglePlayLocationServices.useStaleLocation();
            removeLocationServices();
            return;
        }

        // Only a foreground start resets the up-to-date status, and only when that status code is
        // 3.
        if (!backgroundInit && TUGooglePlayLocationServices.isLocationUpToDate() == 3) {
            TUGooglePlayLocationServices.resetLocationUpToDate();
        }

        setUpNewLocationReceiver();

        // Each configured interval is multiplied by 1000 before it is passed on, so 60 becomes
        // 60000.
        long activeUpdateTime = TNAT_INTERNAL_Globals.getConfiguration().locationActiveUpdateTime * 1000;
        long passiveUpdateTime = TNAT_INTERNAL_Globals.getConfiguration().locationPassiveUpdateTime * 1000;
        long backgroundUpdateTime = TNAT_INTERNAL_Globals.getConfiguration().locationUpdateTimeBackground * 1000;

        // A background start on API levels above 22 replaces only the active interval. The passive
        // interval stays as configured.
        if (backgroundInit && Build.VERSION.SDK_INT > 22) {
            activeUpdateTime = backgroundUpdateTime;
        }

        TNAT_SDK_Logger.d(TAG, "Init GooglePlayServ - BG:" + backgroundInit + ",A:" + activeUpdateTime + ", P:" + passiveUpdateTime);

        setUpLocationServices();

        // Checked again because setUpLocationServices stores the listener through the globals.
        // isInitialized is set only if a listener is present to start.
        if (TNAT_INTERNAL_Globals.getLocListener() != null) {

            TNAT_INTERNAL_Globals.getLocListener().connectToLocationServicesAndStart(
                TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().locationUpdateDistance,
                activeUpdateTime, passiveUpdateTime,
                TTNATLocationRequestType.getLocationRequestType(TNAT_INTERNAL_Globals.getConfiguration().locationRequestType),
                TNAT_INTERNAL_Globals.getConfiguration().runTestsOnPassiveLocationUpdate,
                backgroundInit ? TNAT_INTERNAL_Globals.getConfiguration().locationTestTimeDelta :
                        TNAT_INTERNAL_Globals.getConfiguration().foregroundLocationTestTimeDelta);
            isInitialized = true;
        }
    }

    private static double getLastKnownAltitude() {
        return TUGooglePlayLocationServices.getLastKnownAltitude();
    }

    private static double getLastKnownHorizontalAccuracy() {
        return TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy();
    }

    /**
     * Builds "[lat,long,altitude,horizontal accuracy,vertical accuracy]" from the last-known
     * values, for example "[51.5,-0.1,20.0,12.0,3.0]".
     */
    public static String getFormatedLastKnownLocationInfo() {
        return "[" + getLastKnownLatitude() + ","
                + getLastKnownLongitude() + ","
                + getLastKnownAltitude() + ","
                + getLastKnownHorizontalAccuracy() + ","
                + getLastKnownVerticalAccuracy() + "]";
    }

    public static double getLastKnownLatitude() {
        return TUGooglePlayLocationServices.getLastKnownLatitude();
    }

    public static double getLastKnownLongitude() {
        return TUGooglePlayLocationServices.getLastKnownLongitude();
    }

    private static double getLastKnownVerticalAccuracy() {
        return TUGooglePlayLocationServices.getLastKnownVerticalAccuracy();
    }

    public static int getLastLocationAge() {
        return TUGooglePlayLocationServices.getLastLocationAge();
    }

    /**
     * Passes unless some check fails. A check fails when the age limit is nonzero and the location
     * is older than it, when the accuracy limit is nonzero and the horizontal accuracy is above
     * it, or when the availability flag is on and the up-to-date code is not 1. A limit of zero
     * disables its check. Because the comparisons are strict, a limit of 30 with an age of 30
     * passes, but an age of 45 fails.
     */
    public static boolean locationAccuracyCheckForHAIL() {

        return !((TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAge != 0 &&
                TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAge <
                        getLastLocationAge())
                || (TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAccuracy != 0 &&
                TNAT_INTERNAL_Globals.getConfiguration().minimumHAILLocationAccuracy <
                        getLastKnownHorizontalAccuracy())
                || TNAT_INTERNAL_Globals.getConfiguration().useLocationAvailabilityFlagHAIL && getUpToDateLocation() !=
                1);
    }

    /**
     * Applies the same rules as the HAIL check, but uses the general QoS configuration fields.
     */
    public static boolean locationAccuracyCheckForQOS() {

        return !((TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAge != 0 &&
                TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAge <
                        getLastLocationAge())
                || (TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAccuracy != 0 &&
                TNAT_INTERNAL_Globals.getConfiguration().minimumLocationAccuracy <
                        getLastKnownHorizontalAccuracy())
                || TNAT_INTERNAL_Globals.getConfiguration().useLocationAvailabilityFlag && getUpToDateLocation() !=
                1);
    }

    /**
     * Clearing the global listener makes the next setUpLocationServices call build a fresh
     * instance rather than reuse the stopped one.
     */
    public static void removeLocationServices() {
        TNAT_SDK_Logger.i(TAG, "Removing location services");
        removeNewLocationReceiver();
        if (TNAT_INTERNAL_Globals.getLocListener() != null) {
            TNAT_INTERNAL_Globals.getLocListener().stopLocationUpdates();
            TNAT_INTERNAL_Globals.setLocListener(null);
        }
        isInitialized = false;
    }

    private static void removeNewLocationReceiver() {
        if (receiverRegistered && newLocationReceived != null) {
            final TUBroadcastManager manager = TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext());
            manager.unregisterReceiver(newLocationReceived);
            receiverRegistered = false;
        }
    }

    public static void setUpLocationServices() {
        if (TNAT_INTERNAL_Globals.getLocListener() == null) {
            TNAT_INTERNAL_Globals.setLocListener(new TUGooglePlayLocationServices<>());
        }
    }

    /**
     * The early return keeps startTime from being pushed forward when connect is called again
     * while the receiver is already registered.
     */
    private static void setUpNewLocationReceiver() {
        if (receiverRegistered) {
            return;
        }
        startTime = System.currentTimeMillis() + OFFSET;
        final IntentFilter locationFilter = new IntentFilter(TUSDKCallbacks.getLocationChangedAction());
        final TUBroadcastManager manager = TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext());
        manager.registerReceiver(newLocationReceived, locationFilter);
        receiverRegistered = true;
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    public static int getUpToDateLocation() {
        return TUGooglePlayLocationServices.isLocationUpToDate();
    }

    /**
     * Uses a strict comparison, so a broadcast arriving exactly at startTime is still ignored.
     */
    private static boolean isLocationFromStart() {
        return System.currentTimeMillis() > startTime;
    }

}
