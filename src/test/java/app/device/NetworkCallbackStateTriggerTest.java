/*
 * Wires a NetworkCallbackStateTrigger to a real ConnectivityStatus and NetworkStateMonitor over
 * the shadowed ConnectivityManager, with an EventScheduler on a one-thread executor. Setting a
 * listener registers the shared network callback, and setting null unregisters it, as the callback
 * counts show. The test fires a lost-then-available burst at the callback and expects the listener
 * to be told once.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.device2.DeviceSdk;
import app.net.IpV4Obfuscator;
import app.net.IpV6Obfuscator;
import app.permissions.PermissionChecker;
import app.telephony.NetworkStateMonitor;
import net.alletec.EventScheduler;

/**
 * The network-connected trigger source: default-network changes reach it through the shared
 * network callback, and the event scheduler tells its listener once they have settled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkCallbackStateTriggerTest {

    @Test
    public void aBurstOfNetworkChangesGivesOneUpdateOnceSettled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        PermissionChecker permissions = new PermissionChecker(app);
        NetworkStateMonitor monitor = new NetworkStateMonitor(cm, permissions);
        ConnectivityStatus status = new ConnectivityStatus(new DeviceSdk(0), wm, cm, monitor, permissions,
                new IpV4Obfuscator(), new IpV6Obfuscator(), () -> "");
        // Core and maximum size are both 1 with an unbounded queue, so scheduled events run one at
        // a time off the test thread.
        EventScheduler scheduler = new EventScheduler(
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
        NetworkCallbackStateTrigger source = new NetworkCallbackStateTrigger(status, scheduler, monitor);
        AtomicInteger updates = new AtomicInteger();
        CountDownLatch settled = new CountDownLatch(1);

        // Counts every update and releases the latch on the first.
        source.setListener(dataSource -> {
            updates.incrementAndGet();
            settled.countDown();
        });
        // Setting the listener is what registers the callback: exactly one is present afterwards.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        Network network = cm.getActiveNetwork();
        // Two default-network changes in quick succession, lost then available, on the one
        // registered callback.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
        }

        assertTrue(settled.await(10, TimeUnit.SECONDS));
        // After the first update arrives, the pause gives any second update time to land before
        // the count is checked.
        Thread.sleep(500);
        assertEquals(1, updates.get());
        // Clearing the listener unregisters the callback, leaving the shadow with none.
        source.setListener(null);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
