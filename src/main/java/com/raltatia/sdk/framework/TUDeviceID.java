/*
 * Manages the persisted device identifier: it creates a random hex ID, stores and reads the ID and
 * its creation timestamp as string preferences through TUConfiguration, and reads how often the ID
 * should be refreshed. Every method catches exceptions and returns a fallback instead of throwing.
 * A missing ID gives null, a missing or unparsable timestamp gives 0, a failed write gives false,
 * and a failed interval lookup gives the configured default.
 */
package com.raltatia.sdk.framework;

import android.content.Context;



import java.security.SecureRandom;

class TUDeviceID
{
    private static final String TAG = "TUDeviceID";
    
    public static String createNewDeviceID() {
        // SecureRandom makes the ID unpredictable; 64 is the length argument passed to
        // generateHexString.
        return TUEncryption.generateHexString(64, new SecureRandom());
    }
    
    public static long getDeviceIDRefreshFrequency(final Context context) {
        long latestDeviceIDRefreshInterval;
        try {
            // Prefers the interval from the current configuration updater. Any failure in getting
            // it falls back to the built-in default.
            latestDeviceIDRefreshInterval = TUDSCConfiguration.getATuUpdater(context).getLatestDeviceIDRefreshInterval();
        }
        catch (Exception ex) {
            latestDeviceIDRefreshInterval = TUConfiguration.getDefaultDeviceIDRefreshFrequency();
        }
        return latestDeviceIDRefreshInterval;
    }

    public static long getDeviceIdCD(final Context context) {
        long parseLong = 0;
        try {
            final String valueFromPreferenceKey = TUConfiguration.getValueFromPreferenceKey(context, "DeviceCreationDate");
            if (valueFromPreferenceKey != null) {
                // The timestamp is stored as a decimal string, so "1000" parses to 1000. A
                // malformed value throws and leaves the result at 0.
                parseLong = Long.parseLong(valueFromPreferenceKey);
            }
        }
        catch (Exception ex) {}
        return parseLong;
    }

    public static String getDeviceIDPreference(final Context context) {
        String valueFromPreferenceKey;
        try {
            valueFromPreferenceKey = TUConfiguration.getValueFromPreferenceKey(context, "DeviceID");
        }
        catch (Exception ex) {
            // The failure is logged and the method returns null, the same as when no ID has been
            // stored.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUDeviceID", new StringBuilder("Could not retrieve device ID from pref: ").append(ex.getMessage()).toString(), ex);
            valueFromPreferenceKey = null;
        }
        return valueFromPreferenceKey;
    }
    
    public static boolean setDeviceIdCD(final Context context, final long l) {
        boolean b;
        try {
            TUConfiguration.setValueFromPreferenceKey(context, "DeviceCreationDate", String.valueOf(l));
            b = true;
        }
        catch (Exception ex) {
            b = false;
        }
        return b;
    }
    
    public static boolean setDeviceIDPreference(final Context context, final String s) {
        boolean b;
        try {
            TUConfiguration.setValueFromPreferenceKey(context, "DeviceID", s);
            b = true;
        }
        catch (Exception ex) {
            b = false;
        }
        return b;
    }
}
