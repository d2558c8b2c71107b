/*
 * Runs an export end to end against a JDK HttpServer bound to a free loopback port. setUp clears
 * the SDK singletons and starts that server. Its /upload handler counts the request body's bytes
 * and keeps the X-File-Hash header. The test points the SDK's export URL at that port, makes the
 * active network report Wi-Fi, starts the SDK and calls exportDB. It then idles the main looper
 * until the completion broadcast arrives and compares the byte count with the database file's size
 * on disk.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Export of a running SDK (started behind the key check by the test's own call): on Wi-Fi,
 * exportDB uploads the database file to the configured export URL (a loopback server here) and
 * tells the host it succeeded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExportTest {
    private HttpServer server;
    /**
     * -1 means no upload has arrived; the handler overwrites it with the real count, which can be
     * 0 for an empty body.
     */
    private final AtomicInteger uploadedBytes = new AtomicInteger(-1);
    /**
     * Stays null until a request arrives, and getFirst leaves it null if the request lacks the
     * header.
     */
    private final AtomicReference<String> fileHash = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        SdkProcessReset.reset();
        // Port 0 lets the OS pick a free port; a backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            int total = 0;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int read;
                // Reads to end of stream and keeps only the running total; the bytes themselves
                // are dropped.
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                }
            }
            fileHash.set(exchange.getRequestHeaders().getFirst("X-File-Hash"));
            uploadedBytes.set(total);
            // A response length of -1 sends no body, and closing the exchange lets the client's
            // request complete.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void exportOnWifiUploadsTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The URL uses the port chosen in setUp, so the export goes to this test's server only.
        TUConfiguration.setValueFromPreferenceKey(app, "tutConfiguration",
                "{\"tutExportLogServerUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/upload\"}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Replaces the active network's capabilities with Wi-Fi, since the export under test is
        // the one made on Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        TNAT_INTERNAL_Globals.setContext(app);
        TNAT_SDK_Helper.startAfterKeyCheck(app, "test-deployment-key", false);
        final List<Intent> done = new ArrayList<>();
        TNAT_SDK.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter(TNAT_SDK.getExportComplete_Action()));

        // The call must return true; whether the upload succeeded is then read from the broadcast.
        assertTrue(TNAT_SDK.exportDB(false));

        // Polls for up to 5 s, idling the main looper each round so a broadcast posted to it is
        // delivered.
        long deadline = System.currentTimeMillis() + 5000;
        while (done.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, done.size());
        assertTrue(done.get(0).getBooleanExtra(TNAT_SDK.getExportCompleteSuccess_Extra(), false));
        // The bytes received must equal the file's length on disk. For example, a 40,960-byte
        // database must arrive as exactly 40,960 bytes.
        assertEquals(app.getDatabasePath(TNAT_DB_Tables.DATABASE_NAME).length(), uploadedBytes.get());
        assertNotNull(fileHash.get());
    }
}
