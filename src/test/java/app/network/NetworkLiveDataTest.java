/*
 * Each test fakes platform state through Robolectric shadows: the active NetworkInfo, the data
 * network type and the Wi-Fi connection info. It then builds a NetworkLiveData with real
 * collaborators and observes it forever, collecting every emitted NetworkUiState into seen. Most
 * tests then push a ServiceState through the TelephonyManager shadow and check only the latest
 * emission. The order matters: fake the network, observe, then change the service state. The last
 * test calls the registered network callbacks from a separate thread and idles the main looper to
 * check that exactly one more state reaches the observer.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.device2.DeviceSdk;
import app.networkstate.ConnectionType;
import app.networkstate.NetworkUiState;
import app.nrstate.NrStateFallbackResolver;
import app.permissions.PermissionsManager;
import app.regex.NrStateRegexMatcher;

/**
 * The speed-test screen's network caption: NetworkLiveData turning the phone's service state and
 * the active network into a NetworkUiState.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkLiveDataTest {

    private Application app;
    private TelephonyManager tm;
    private ConnectivityManager cm;
    private WifiManager wm;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<NetworkUiState> seen = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first test asserts that this operator name appears in the state.
        shadowOf(tm).setNetworkOperatorName("Loopback Mobile");
    }

    private NetworkLiveData observe() {
        DeviceSdk sdk = new DeviceSdk(0);
        NetworkLiveData liveData = new NetworkLiveData(app, tm, cm, wm, new NrStateRegexMatcher(sdk), sdk,
                new NetworkUiState(), new PermissionsManager(app, sdk), new NrStateFallbackResolver());
        // observeForever makes the LiveData active without a lifecycle owner. The observer stays
        // registered for the whole test and records every emission, including any made on
        // activation.
        liveData.observeForever(seen::add);
        return liveData;
    }

    @Test
    public void mobileServiceStateGivesDataNetworkTypeAndOperator() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Observation starts only after the network is faked, so the LiveData already sees it when
        // it becomes active.
        observe();

        // An empty ServiceState is enough to trigger an update built from the faked network and
        // data type.
        shadowOf(tm).setServiceState(new ServiceState());

        // Only the last emission is checked, because earlier ones may come from activation.
        NetworkUiState state = seen.get(seen.size() - 1);
        assertEquals(ConnectionType.MOBILE, state.getConnectionType());
        assertEquals(NetworkCapabilities.TRANSPORT_CELLULAR, state.getTransportType());
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, state.getNetworkSubtype());
        assertEquals("Loopback Mobile", state.getOperatorName());
    }

    @Test
    public void connectedNrRegistrationReportsFiveG() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        observe();
        // This is a packet-switched WWAN registration on LTE. With its NR state set to connected,
        // the subtype is expected to be NETWORK_TYPE_NR even though the data network type stays
        // LTE.
        NetworkRegistrationInfo nri = new NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE)
                .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                .build();
        nri.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
        ServiceState serviceState = new ServiceState();
        serviceState.addNetworkRegistrationInfo(nri);

        shadowOf(tm).setServiceState(serviceState);

        assertEquals(TelephonyManager.NETWORK_TYPE_NR, seen.get(seen.size() - 1).getNetworkSubtype());
    }

    @Test
    public void wifiNetworkGivesSsidWithoutQuotes() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID is given wrapped in quotes, and the state is expected to hold it without them.
        shadowOf(wifiInfo).setSSID("\"home\"");
        shadowOf(wm).setConnectionInfo(wifiInfo);
        observe();

        shadowOf(tm).setServiceState(new ServiceState());

        NetworkUiState state = seen.get(seen.size() - 1);
        assertEquals(ConnectionType.WIFI, state.getConnectionType());
        assertEquals("home", state.getSsid());
    }

    @Test
    public void capabilityChangeOnTheSystemsCallbackThreadReachesTheObserver() throws Exception {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        observe();
        shadowOf(tm).setServiceState(new ServiceState());
        // Counting the emissions so far means only the callback's effect is measured.
        int before = seen.size();
        Network network = cm.getActiveNetwork();
        // A one-element array lets the lambda record a throwable, since captured locals must be
        // effectively final.
        Throwable[] thrown = new Throwable[1];

        // The platform calls network callbacks on its own thread, not the main one.
        Thread connectivityThread = new Thread(() -> {
            try {
                // Calls every network callback registered with the shadow ConnectivityManager, not
                // just one.
                for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                    callback.onCapabilitiesChanged(network, ShadowNetworkCapabilities.newInstance());
                }
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        connectivityThread.start();
        // join guarantees that all callbacks have returned before the main looper is idled.
        connectivityThread.join();
        // Runs anything the callbacks posted to the main looper, so a value handed over from the
        // other thread is delivered before counting.
        shadowOf(Looper.getMainLooper()).idle();

        // A throw on the callback thread would otherwise be lost with that thread, so it is stored
        // and checked here.
        assertNull(thrown[0]);
        // Exactly one new state is expected, neither dropped nor duplicated.
        assertEquals(before + 1, seen.size());
    }
}
