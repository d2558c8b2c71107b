package com.raltatia.sdk.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import testserver.LoopbackKeyCheckServer;

/**
 * For runs outside this package that start the SDK: a fresh SDK process whose dynamic
 * configuration names the loopback key check of stubs/, which refuses every key (HTTP 403). Several
 * contexts may be given: the engine keeps the process's first Application, which a later test's
 * differs from.
 */
public final class RefusingKeyCheck implements AutoCloseable {
    private final LoopbackKeyCheckServer server = new LoopbackKeyCheckServer();

    private final Context[] contexts;

    public RefusingKeyCheck(Context... contexts) throws Exception {
        this.contexts = contexts;
        // Reset first, so no SDK singleton keeps an earlier test's context when the configuration
        // is written.
        SdkProcessReset.reset();
        // Each context gets the key-check URL, since the SDK may read it through the process's
        // first Application rather than this test's.
        for (Context context : contexts) {
            TUConfiguration.setValueFromPreferenceKey(context, "tutConfiguration",
                    "{\"tutDeploymentCheckUrl\":\"" + server.url() + "\"}");
        }
    }

    /** Waits up to 10 s for the SDK to take the refusal, so that no check outlives the test; true once it has. */
    public boolean awaitRefusal() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!refused() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Runs what the SDK posted to the main looper; this thread's sleep alone would not run
            // it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return refused();
    }

    private boolean refused() {
        for (Context context : contexts) {
            // Any context counts: the status is kept under whichever Application the SDK holds.
            if ("KEY_REFUSED".equals(TNAT_INTERNAL_Preference.getSDKStatus(context))) {
                return true;
            }
        }
        return false;
    }

    /** The SDK's status as it keeps it, e.g. KEY_REFUSED. */
    public String status() {
        // Reads the first context only, which may not be the one refused() matched.
        return TNAT_INTERNAL_Preference.getSDKStatus(contexts[0]);
    }

    /** The key checks the stand-in refused. */
    public java.util.List<String> checks() {
        return server.checks();
    }

    @Override
    public void close() {
        server.close();
    }
}
