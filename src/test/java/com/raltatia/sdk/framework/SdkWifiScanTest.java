/*
 * Feeds two scan results through the platform broadcast to a started SDK and reads them back from
 * its database. Before the start, the test grants location and Wi-Fi-state permissions, turns scan
 * collection on and sets a last known location, and the rows are expected to carry that location.
 * The loop polls the Wi-Fi table's row count until both rows exist, then reads them in insertion
 * order.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi scan collection of a running SDK (started behind the key check by the test's own call):
 * a scan-results broadcast is stored as WifiVisibility rows, strongest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkWifiScanTest {

    @Before
    public void freshProcess() throws Exception {
        SdkProcessReset.reset();
    }

    @Test
    public void scanResultsAreStoredWithTheLastKnownLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        TNAT_INTERNAL_Globals.setContext(app);
        TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(true);
        // The position 51.5, -0.12 set here is the one the stored LOCATION column must begin with.
        TNAT_SDK_LocationConfiguration.setLastKnownLocation(51.5, -0.12, 10, 0, 0, 5, 3,
                System.currentTimeMillis() / 1000, System.currentTimeMillis());
        TUGooglePlayLocationServices.useStaleLocation();
        TNAT_SDK_Helper.startAfterKeyCheck(app, "test-deployment-key", false);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scans = new ArrayList<>();
        // The weak network is listed first. Strongest-first rows in the table therefore show that
        // the SDK reordered the results rather than keeping the list's order.
        scans.add(scan("aa:bb:cc:00:00:01", "Weak", -80, 2412));
        scans.add(scan("aa:bb:cc:00:00:02", "Strong", -40, 5180));
        shadowOf(wifi).setScanResults(scans);
        // EXTRA_RESULTS_UPDATED true tells receivers that this scan produced new results.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));

        int rows = 0;
        long deadline = System.currentTimeMillis() + 5000;
        // Polls up to 5 s, idling the main looper so the broadcast is delivered, until the Wi-Fi
        // table holds two rows.
        while (rows < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            rows = TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(),
                    TNAT_DB_Tables.DATABASE_TABLE_WIFI);
        }
        assertEquals(2, rows);
        Cursor c = TNAT_INTERNAL_Globals.getDbInstance().rawQuery(
                "SELECT SSID, RSSI, LOCATION FROM WifiVisibility ORDER BY _id", null);
        // The lowest _id is the first row written. It must be the -40 dBm "Strong" network, not
        // the -80 dBm one added first.
        c.moveToFirst();
        assertEquals("Strong", c.getString(0));
        assertEquals(-40, c.getInt(1));
        // LOCATION is text that starts with the latitude and longitude set before the start.
        assertEquals(true, c.getString(2).startsWith("[51.5,-0.12"));
        c.close();
    }

    /**
     * Builds a ScanResult through its public fields. Both results share the same capabilities
     * string and differ in BSSID, SSID, level and frequency.
     */
    private static ScanResult scan(String bssid, String ssid, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = ssid;
        r.level = level;
        r.frequency = frequency;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return r;
    }
}
