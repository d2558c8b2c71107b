/*
 * Registers the SDK's background check on this Application, starts the SDK directly, listens for
 * the stop action and then calls TNAT_SDK.stop(). Because the stop completes on the SDK's thread,
 * the test polls while idling the main looper until the broadcast arrives. It then checks the
 * broadcast's reason and three flags. A later data call must throw.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * Stopping a running SDK (started behind the key check by the test's own call): TNAT_SDK.stop()
 * ends the run on the SDK thread, tells the host why, and later calls need a new start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStopTest {

    @Before
    public void freshProcess() throws Exception {
        SdkProcessReset.reset();
    }

    @Test
    public void stopEndsTheRunAndRequiresANewStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(app);
        TNAT_SDK_BackgroundCheck.registerSDKInApplication(app, TNAT_INTERNAL_Globals.getBackgroundCheck());
        TNAT_SDK_Helper.startAfterKeyCheck(app, "test-deployment-key", false);
        final List<Intent> stops = new ArrayList<>();
        // Registered after the start, so only broadcasts sent from here on are collected.
        TNAT_SDK.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops.add(intent);
            }
        }, new IntentFilter(TNAT_SDK.getStopAction()));

        TNAT_SDK.stop();

        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s in 20 ms steps, idling the main looper each round so the stop broadcast
        // can be delivered there.
        while (stops.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, stops.size());
        assertEquals("stopped", stops.get(0).getStringExtra(TNAT_SDK.getStopActionReason()));
        assertFalse(TNAT_SDK.isRunning());
        assertFalse(TNAT_SDK.isInitialized());
        // Registration must be undone too, not just the running and initialised flags.
        assertFalse(TNAT_INTERNAL_Globals.isRegistered());
        // Any data call after stop must throw TUException with "not initialized" in its message.
        // Reaching the next line means the call returned normally, which fails the test.
        try {
            TNAT_SDK.getQoSDataCount();
            throw new AssertionError("expected the SDK to refuse calls after stop");
        } catch (TUException expected) {
            assertTrue(expected.getMessage().contains("not initialized"));
        }
    }
}
