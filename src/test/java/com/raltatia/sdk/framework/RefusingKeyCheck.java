package com.raltatia.sdk.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * For tests outside this package whose run starts the SDK: a fresh SDK process whose dynamic
 * configuration names this loopback key check, which refuses every key (HTTP 403). Several contexts
 * may be given: the engine keeps the process's first Application, which a later test's differs from.
 */
public final class RefusingKeyCheck implements AutoCloseable {
    private final HttpServer server;

    private final Context[] contexts;

    public RefusingKeyCheck(Context... contexts) throws Exception {
        this.contexts = contexts;
        SdkProcessReset.reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tokenCheck", exchange -> {
            byte[] body = "refused".getBytes("UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        for (Context context : contexts) {
            TUConfiguration.setValueFromPreferenceKey(context, "tutConfiguration",
                    "{\"tutDeploymentCheckUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/tokenCheck\"}");
        }
    }

    /** Waits up to 10 s for the SDK to take the refusal, so that no check outlives the test; true once it has. */
    public boolean awaitRefusal() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!refused() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return refused();
    }

    private boolean refused() {
        for (Context context : contexts) {
            if ("KEY_REFUSED".equals(TNAT_INTERNAL_Preference.getSDKStatus(context))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
