package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import app.config.ConnectionState;
import app.device2.DeviceSdk;
import app.net.IpV4Obfuscator;
import app.net.IpV6Obfuscator;
import app.permissions.PermissionChecker;
import app.telephony.NetworkStateMonitor;

/**
 * The engine's connectivity facts: transport states of the active network and its DNS servers,
 * public ones anonymised and local ones left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectivityStatusTest {

    @Test
    public void reportsWifiNetworkAndAnonymisedPublicDnsServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application that the PermissionChecker below is built from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A connected, available Wi-Fi network info with subtype 0, installed as the active
        // network.
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        // The capabilities and link properties below are attached to this network object, the one
        // the shadow reports as active.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties linkProperties = new LinkProperties();
        // One public IPv4, one private IPv4 and one public IPv6 server, one of each case the
        // filtering and anonymising distinguish.
        linkProperties.setDnsServers(Arrays.asList(InetAddress.getByName("8.8.4.4"),
                InetAddress.getByName("192.168.1.1"), InetAddress.getByName("2001:4860:4860::8888")));
        shadowOf(cm).setLinkProperties(network, linkProperties);
        PermissionChecker permissions = new PermissionChecker(app);
        ConnectivityStatus status = new ConnectivityStatus(new DeviceSdk(0), wm, cm,
                new NetworkStateMonitor(cm, permissions), permissions, new IpV4Obfuscator(),
                new IpV6Obfuscator(), () -> "home");

        assertEquals(ConnectivityManager.TYPE_WIFI, status.getNetworkType());
        assertEquals(ConnectionState.CONNECTED, status.wifiState());
        // Only Wi-Fi was set up, so cellular reads as disconnected while isAnyConnected still
        // holds.
        assertEquals(ConnectionState.DISCONNECTED, status.cellularState());
        assertTrue(status.isAnyConnected());
        List<String> dns = status.getDnsServers();
        assertEquals(Arrays.asList("8.8.4.0", "2001:4860:4860:0:0:0:0:0"), dns);
    }
}
