/*
 * Builds the broadcast action and extra names by appending a fixed suffix to the package prefix;
 * for example, getExportComplete_Action() returns
 * "com.raltatia.sdk.framework.EXPORT_COMPLETE_ACTION". Each call builds a new string, but the
 * results compare equal, so sender and receiver only need to use the same getter.
 */
package com.raltatia.sdk.framework;

/**
 * Names of the local broadcasts (actions and extras) the SDK sends to the host and itself.
 */
final class TUSDKCallbacks {
    /**
     * Changing this prefix renames every action and extra at once, so a receiver still matching
     * old names would stop receiving them.
     */
    private static final String PREFIX = "com.raltatia.sdk.framework.";

    private TUSDKCallbacks() {
    }

    public static String getConnectivityChanged_Action() {
        return PREFIX + "CONNECTIVITY_CHANGED_ACTION";
    }

    public static String getConnectivityChangedType_Extra() {
        return PREFIX + "CONNECTIVITY_CHANGED_TYPE";
    }

    public static String getConnectivityChangedTime_Extra() {
        return PREFIX + "CONNECTIVITY_CHANGED_TIME";
    }

    public static String getExportComplete_Action() {
        return PREFIX + "EXPORT_COMPLETE_ACTION";
    }

    public static String getExportCompleteSuccess_Extra() {
        return PREFIX + "EXPORT_COMPLETE_SUCCESS";
    }

    public static String getMaximumDBFileSizeLimitExceeded_Action() {
        return PREFIX + "DB_FILE_SIZE_EXCEEDED_ACTION";
    }

    /**
     * The extra reuses the action's suffix without "_ACTION", so the two names differ only by that
     * ending.
     */
    public static String getMaximumDBFileSizeLimitExceeded_Extra() {
        return PREFIX + "DB_FILE_SIZE_EXCEEDED";
    }

    public static String getLocationChangedAction() {
        return PREFIX + "LOCATION_CHANGED_ACTION";
    }

    public static String getLocationServiceConnected() {
        return PREFIX + "LOCATION_SERVICE_CONNECTED";
    }

    /**
     * The getter names do not match their suffixes: this returns "...LOCATION_UP_TO_DATE".
     */
    public static String getLocUptodate() {
        return PREFIX + "LOCATION_UP_TO_DATE";
    }

    public static String getLocAge() {
        return PREFIX + "LOCATION_AGE";
    }

    public static String getWifiKeyScan() {
        return PREFIX + "WIFI_SCAN";
    }

    public static String getWifiKeyLocation() {
        return PREFIX + "WIFI_LOCATION";
    }

    public static String getWifiKeyTimestamp() {
        return PREFIX + "WIFI_TIMESTAMP";
    }
}
