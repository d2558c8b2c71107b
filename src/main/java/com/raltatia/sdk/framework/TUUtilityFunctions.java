/*
 * Static helpers the rest of the SDK calls for permission and connection checks, text forms of
 * arrays, sentinel substitution, receiver registration and small file and package lookups. Each
 * permission check routes through checkPermissionString, and the location variants combine fine,
 * coarse and background grants by API level and by whether the app is in the foreground.
 * getPhoneStateListenerEvents both returns an event mask and records in
 * isPhoneStateCellLocationRegistered whether cell-location events went into it. Missing or
 * unusable values are replaced by the codes from T_StaticDefaultValues rather than thrown.
 */
package com.raltatia.sdk.framework;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;

import org.json.JSONArray;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Helpers shared across the SDK: permission checks, connection-type tests, array/JSON text,
 * value sanitising and receiver registration.
 */
final class TUUtilityFunctions {
    private static final String TAG = "TUUtilityFunctions";

    /** Whether the phone-state listener currently includes cell-location events. */
    public static boolean isPhoneStateCellLocationRegistered = false;

    private TUUtilityFunctions() {
    }

    /**
     * A null context counts as not granted, so callers without a context get false rather than a
     * crash.
     */
    public static boolean checkPermissionString(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives the same answer as checkPermissionString, except that any exception the platform
     * throws while checking becomes false.
     */
    public static boolean advancedCheckforPermission(Context context, String permission) {
        try {
            return checkPermissionString(context, permission);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Either fine or coarse location is enough here, unlike
     * checkAdvancedLocationPermissionAvailability, which needs fine.
     */
    public static boolean checkLocationPermissionAvailability(Context context) {
        return checkPermissionString(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || checkPermissionString(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Fine location, and with {@code withBackground} also background location where the API has it. */
    public static boolean checkAdvancedLocationPermissionAvailability(Context context, boolean withBackground) {
        // Coarse location alone never satisfies this check.
        boolean fine = checkPermissionString(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // While the app state reads as foreground, background location is not required even when
        // withBackground is true.
        if (!withBackground || TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue()) {
            return fine;
        }
        return fine && checkBackgroundLocationPermissionAvailability(context);
    }

    public static boolean checkBackgroundLocationPermissionAvailability(Context context) {
        // Before API 29 there is no separate background location permission, so holding fine or
        // coarse location counts as having it.
        if (Build.VERSION.SDK_INT < 29) {
            return checkLocationPermissionAvailability(context);
        }
        return checkPermissionString(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean checkPhonePermissionAvailability(Context context) {
        return checkPermissionString(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Both Wi-Fi state and some location grant are required; either one alone gives false.
     */
    public static boolean hasPermissionsForWifiScan(Context context) {
        return checkPermissionString(context, Manifest.permission.ACCESS_WIFI_STATE)
                && checkLocationPermissionAvailability(context);
    }

    /**
     * Roaming counts as Wi-Fi; every other state, null included, gives false.
     */
    public static boolean isWifiConnectionType(TUConnectivityState state) {
        return state == TUConnectivityState.WIFI || state == TUConnectivityState.WIFI_ROAMING;
    }

    public static boolean isMobileConnectionType(TUConnectivityState state) {
        return state == TUConnectivityState.MOBILE || state == TUConnectivityState.MOBILE_ROAMING;
    }

    /** PhoneStateListener events to listen for, given the permissions held. */
    @SuppressWarnings("deprecation")
    public static int getPhoneStateListenerEvents(int subId, int sdkInt, boolean multiSim, boolean phonePermission) {
        // Service state and signal strengths are in the mask whatever permissions are held.
        int events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        // Display-info events need both phone permission and API 30 or higher; e.g. sdkInt 29 with
        // permission leaves only the two base events.
        if (phonePermission && sdkInt >= 30) {
            events |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
        }
        // Uses the SDK's global context rather than a passed one, needs background location unless
        // the app is in the foreground, and stores the answer in the shared flag as a side effect.
        isPhoneStateCellLocationRegistered = checkAdvancedLocationPermissionAvailability(
                TNAT_INTERNAL_Globals.getContext(), true);
        if (isPhoneStateCellLocationRegistered) {
            events |= PhoneStateListener.LISTEN_CELL_LOCATION;
        }
        return events;
    }

    public static void registerContextRegisteredBroadcastReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter, Handler handler, int flags) {
        // From API 33 the overload that takes flags is used, carrying the exported or not-exported
        // choice; on older levels flags is ignored. Neither branch asks senders for a broadcast
        // permission.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, null, handler, flags);
        } else {
            context.registerReceiver(receiver, filter, null, handler);
        }
    }

    /** Stops the SDK from a place that cannot reach the helper's stop path directly. */
    public static void turnOffService(Context context, boolean fromBackgroundCheck) {
        // Passes on only whether the call came from the background check; the other stop arguments
        // are fixed.
        TNAT_SDK_Helper.stop(true, fromBackgroundCheck, false, false);
    }

    public static long getCurrentTimeSecondsRounded(long currentTimeMillis) {
        // Rounds half up: 1499 ms gives 1 s and 1500 ms gives 2 s.
        return Math.round(currentTimeMillis / 1000.0);
    }

    /** True once {@code refreshFrequencyMillis} has passed since {@code creationMillis}. */
    public static boolean isTimeToRefreshId(long creationMillis, long refreshFrequencyMillis) {
        // Inclusive: created at 1000 with frequency 500, it turns true at 1500 ms; a frequency of
        // 0 or less is always due.
        return System.currentTimeMillis() - creationMillis >= refreshFrequencyMillis;
    }

    /** Two- or three-digit MCC/MNC, else the error code string. */
    public static String validateMccMncFormat(String value) {
        // Only strings of two or three digits pass: "310" and "01" pass, while "3101", "31a" and
        // null give the error code string.
        if (value != null && value.matches("\\d{2,3}")) {
            return value;
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /** Signal values the platform reports as unavailable become the error code. */
    public static int sanitizeSignalStrengthValues(int value) {
        // Integer.MAX_VALUE is Android's marker for an unavailable signal field; every other
        // value, negatives included, passes through.
        return value == Integer.MAX_VALUE ? T_StaticDefaultValues.getDefaultErrorCode() : value;
    }

    /**
     * Joined by commas without spaces: {1,2,3} becomes "[1,2,3]", an empty array "[]", and null
     * the default empty-array string.
     */
    public static String getArrayAsString(int[] values) {
        if (values == null) {
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.append(']').toString();
    }

    /**
     * Each element is appended by its text form without quotes, so {"a", null} gives "[a,null]".
     */
    public static String getArrayAsArrayString(Object[] values) {
        if (values == null) {
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.append(']').toString();
    }

    /**
     * Element order follows the collection's iteration order.
     */
    public static String getSetAsArrayString(Collection<?> values) {
        return values == null ? T_StaticDefaultValues.getDefaultEmptyArrayString()
                : getArrayAsArrayString(values.toArray());
    }

    /**
     * Each element is read with getString, so non-string values come back as their text; a failing
     * element throws to the caller.
     */
    public static ArrayList<String> getArrayFromJSONString(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Nested numeric arrays, e.g. [[lat1,lon1,lat2,lon2],...], as a list of Double[]. */
    public static ArrayList<Double[]> getLocationArrayFromJSONString(JSONArray array) throws Exception {
        ArrayList<Double[]> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Every element must itself be an array of numbers or the JSON call throws; inner
            // arrays may have any length, which isCurrentLocationInRange checks later.
            JSONArray inner = array.getJSONArray(i);
            Double[] values = new Double[inner.length()];
            for (int j = 0; j < inner.length(); j++) {
                values[j] = inner.getDouble(j);
            }
            list.add(values);
        }
        return list;
    }

    /**
     * Whether the last known location lies in one of the filter's boxes
     * [lat1, lon1, lat2, lon2]. No filter means everywhere; no location gives {@code whenUnknown}.
     */
    public static boolean isCurrentLocationInRange(ArrayList<Double[]> filter, boolean whenUnknown) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        Location location = TUGooglePlayLocationServices.getLastKnownLocation();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Only latitude is compared with the error and not-performed codes, which stand in for a
        // missing fix.
        if (lat == T_StaticDefaultValues.getDefaultErrorCode()
                || lat == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
            return whenUnknown;
        }
        for (Double[] box : filter) {
            // Corners may come in either order because min and max are taken; edges are inclusive
            // and boxes with fewer than four values are skipped. E.g. box [10,20,0,30] contains
            // lat 5, lon 25.
            if (box.length >= 4
                    && lat >= Math.min(box[0], box[2]) && lat <= Math.max(box[0], box[2])
                    && lon >= Math.min(box[1], box[3]) && lon <= Math.max(box[1], box[3])) {
                return true;
            }
        }
        return false;
    }

    public static void ioStreamSafeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // A failing close is logged at low debug level and not rethrown.
                TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Close failed: " + e.getMessage(), e);
            }
        }
    }

    public static TUDBError getDBError(Throwable ex) {
        // The two specific subclasses must be tested before SQLiteException, which both extend;
        // testing it first would label every case DB_ERROR.
        if (ex instanceof SQLiteFullException) {
            return TUDBError.DISK_FULL;
        }
        if (ex instanceof SQLiteDatabaseCorruptException) {
            return TUDBError.CORRUPT;
        }
        if (ex instanceof SQLiteException) {
            return TUDBError.DB_ERROR;
        }
        return TUDBError.NOT_DB_ERROR;
    }

    /** Size in bytes of the pending export archives kept in the SDK's files directory. */
    public static long getArchiveZipFileSize(Context context) {
        long size = 0;
        // Only top-level entries ending in ".zip" are summed; listFiles gives null when the
        // directory cannot be listed, which yields 0.
        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".zip")) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static String getAppVersion(Context context, PackageInfo packageInfo) {
        // From API 28 the long version code is used, which also holds the major version in its
        // upper bits; older levels use the int versionCode.
        return String.valueOf(Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
    }

    @SuppressWarnings("deprecation")
    public static String getAppInstallerName(Context context) {
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= 30) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName())
                        .getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            // No recorded installer gives the not-performed code string; any exception, such as an
            // unknown package name, gives the error code string.
            return installer == null ? T_StaticDefaultValues.getDefaultTestNotPerformedCodeString() : installer;
        } catch (Exception e) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }
}
