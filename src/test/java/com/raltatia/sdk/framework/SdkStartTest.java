package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testserver.LoopbackKeyCheckServer;

import app.device2.AppComponent;
import datacollection.DataCollectionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start with the user's consent (Application.onCreate → DataCollectionService.start →
 * SdkHelper.initialise with the key the engine keeps) starts the SDK, which runs to the
 * deployment-key check, whose loopback stand-in refuses: the SDK stays uninitialised.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private LoopbackKeyCheckServer server;

    @Before
    public void startRefusingKeyServer() throws Exception {
        SdkProcessReset.reset();
        server = new LoopbackKeyCheckServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void startRunsToTheKeyCheckWhichRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dynamic configuration the SDK reads names the key-check endpoint.
        TUConfiguration.setValueFromPreferenceKey(app, "tutConfiguration",
                "{\"tutDeploymentCheckUrl\":\"" + server.url() + "\"}");
        final List<Intent> stops = new ArrayList<>();
        SDKFactory.getTheSDK().registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops.add(intent);
            }
        }, new IntentFilter(TNAT_SDK.getStopAction()));

        // Consent as the agreement screen stores it, the key as the engine keeps it; then the app starts.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(DataCollectionService.PREF_CONSENT, true).commit();
        AppComponent.INSTANCE.setApplication(app);
        AppComponent.INSTANCE.sdkPreferences().getPreferences().edit()
                .putString(AppComponent.KEY_SECRET, "test-deployment-key").commit();
        app.onCreate();

        long deadline = System.currentTimeMillis() + 10000;
        while (stops.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("key checks: " + server.checks(), 1, server.checks().size());
        assertTrue(server.checks().get(0).startsWith("dk=test-deployment-key"));
        assertEquals(1, stops.size());
        assertEquals(403, TURegistration.getErrorCode());
        assertFalse(TNAT_SDK.isInitialized());
        assertFalse(TNAT_SDK.isRunning());
        assertEquals("KEY_REFUSED", TNAT_INTERNAL_Preference.getSDKStatus(app));

        // The user leaves the app and comes back: the SDK, stopped by the refusal, is not resumed.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        screen.start();
        CountDownLatch seen = new CountDownLatch(1);
        TNAT_SDK_HandlerThread.postTask(seen::countDown);
        assertTrue(seen.await(5, TimeUnit.SECONDS));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("TUSdkRegistration")) {
                thread.join(5000);
            }
        }
        assertEquals("key checks: " + server.checks(), 1, server.checks().size());
    }
}
