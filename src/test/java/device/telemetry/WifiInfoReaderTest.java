/*
 * Checks what WifiInfoReader reports under Robolectric, with the Wi-Fi connection, the scan list
 * and the traffic counters set on the shadows. A helper builds the reader with a StatusFlags whose
 * isDenied answer is the test's switch. The one test reads a connected network, its scan entry and
 * the counters, then builds a second reader with the switch off and reads the SSID and
 * capabilities again.
 */
package device.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.device2.DeviceSdk;
import app.net.TrafficSnapshot;
import app.status.StatusFlags;
import task.stats.DateTimeRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

/** WifiInfoReader: what it reads from the connection, its access point's scan and the counters. */
@RunWith(RobolectricTestRunner.class)
public class WifiInfoReaderTest {

    /**
     * Every flag but isDenied answers false, and isDenied returns readsConnection; the test shows
     * the SSID and capabilities come back only when it is true.
     */
    private WifiInfoReader reader(WifiManager wifi, boolean readsConnection) {
        Context context = RuntimeEnvironment.getApplication();
        StatusFlags flags = new StatusFlags() {
            @Override public boolean isGranted() { return false; }
            @Override public boolean isDenied() { return readsConnection; }
            @Override public boolean isPending() { return false; }
            @Override public boolean isEnabled() { return false; }
        };
        // The counters come from the TrafficSnapshot given here, so getRxBytes gives 1200 and
        // getTxBytes 300 whatever the device's own traffic.
        return new WifiInfoReader(wifi, flags, new DeviceSdk(),
                context.getSystemService(TelephonyManager.class), new DateTimeRepository(),
                new TrafficSnapshot(1200L, 300L));
    }

    @Test
    public void readsTheUnquotedSsidTheMatchingScanAndTheCounters() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        // The one scan entry carries the connection's SSID and BSSID, so its capabilities and its
        // 5180 frequency are what the reader is expected to return.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP]", -50, 5180)));

        WifiInfoReader reader = reader(wifi, true);
        assertEquals("home", reader.getSsid());
        assertEquals("[WPA2-PSK-CCMP]", reader.getCapabilities());
        assertEquals(Integer.valueOf(5180), reader.getScanFrequency());
        assertEquals(Long.valueOf(1200L), reader.getRxBytes());
        assertEquals(Long.valueOf(300L), reader.getTxBytes());

        WifiInfoReader withoutConnection = reader(wifi, false);
        assertNull(withoutConnection.getSsid());
        assertNull(withoutConnection.getCapabilities());
    }
}
