/*
 * Runnable that reads a scan list, timestamp, location and location age flags from the bundle
 * under keys from TUSDKCallbacks. It builds one ContentValues per ScanResult and writes each
 * through TNAT_DB_Helper's locked insert on the global database.
 */
package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stores one Wi-Fi scan (the bundle TNAT_LISTENER_Wifi builds) as rows of the WifiVisibility
 * table: one row per access point, with the time and location of the scan.
 */
class TNAT_DB_WifiInsert implements Runnable {
    private static final String TAG = "TNAT_DB_WifiInsert";
    private final Bundle bundle;

    public TNAT_DB_WifiInsert(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void run() {
        ArrayList<ScanResult> scans = bundle.getParcelableArrayList(TUSDKCallbacks.getWifiKeyScan());
        // A bundle without a scan list writes nothing, and an empty list writes nothing either.
        if (scans == null) {
            return;
        }
        // Timestamp and location are read once, so every row of this scan shares them. A missing
        // location becomes the default error code string.
        long timestamp = bundle.getLong(TUSDKCallbacks.getWifiKeyTimestamp());
        String location = bundle.getString(TUSDKCallbacks.getWifiKeyLocation(),
                T_StaticDefaultValues.getDefaultErrorCodeString());
        for (ScanResult scan : scans) {
            ContentValues values = new ContentValues();
            values.put("TIMESTAMP", timestamp);
            values.put("BSSID", scan.BSSID == null ? T_StaticDefaultValues.getDefaultErrorCodeString() : scan.BSSID);
            // Commas in the SSID become underscores, so "Cafe,Guest" is stored as "Cafe_Guest".
            values.put("SSID", scan.SSID == null ? T_StaticDefaultValues.getDefaultErrorCodeString()
                    : scan.SSID.replace(",", "_"));
            values.put("RSSI", scan.level);
            values.put("FREQUENCY", scan.frequency);
            values.put("LOCATION", location);
            values.put("CAPABILITIES", scan.capabilities == null ? "" : scan.capabilities);
            values.put("TWV1", bundle.getInt(TUSDKCallbacks.getLocAge(), T_StaticDefaultValues.getDefaultErrorCode()));
            values.put("TWV2", bundle.getInt(TUSDKCallbacks.getLocUptodate(), T_StaticDefaultValues.getDefaultErrorCode()));
            values.put("TWV3", scan.channelWidth);
            values.put("TWV4", scan.centerFreq0);
            // getWifiStandard exists from API level 30, so older devices store the not-performed
            // code string instead.
            values.put("TWV5", Build.VERSION.SDK_INT >= 30 ? String.valueOf(scan.getWifiStandard())
                    : T_StaticDefaultValues.getDefaultTestNotPerformedCodeString());
            // Each row is its own locked call. A failed insert is logged and returns -1, which is
            // ignored here, so the loop goes on with the next scan.
            TNAT_DB_Helper.performSynchronizedDBOperation(null, TNAT_DB_Tables.DATABASE_TABLE_WIFI, TAG, values,
                    TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);
        }
    }
}
