/*
 * Checks the state a successful start leaves behind. Before each run the SDK's static singletons
 * are cleared. The test then points the SDK globals at this Application, listens for
 * "SdkInitializationComplete" and calls startAfterKeyCheck directly. Once the main looper has run
 * its queued work, it reads back the broadcast count, the SDK's flags, the seven named tables and
 * the single pending job.
 */
package com.raltatia.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
 * What runs behind an accepted deployment key, entered by the test's own call (no key is
 * accepted in this build): the SDK database is created, the SDK runs, its job is scheduled and
 * the host hears "SdkInitializationComplete".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAfterKeyCheckTest {

    @Before
    public void freshProcess() throws Exception {
        // Drops singletons that would still hold a previous test's Application.
        SdkProcessReset.reset();
    }

    @Test
    public void startBehindTheKeyCheckOpensTheDatabaseAndRuns() {
        Application app = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(app);
        final List<Intent> complete = new ArrayList<>();
        SDKFactory.getTheSDK().registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete.add(intent);
            }
        }, new IntentFilter("SdkInitializationComplete"));

        TNAT_SDK_Helper.startAfterKeyCheck(app, "test-deployment-key", true);
        // In Robolectric's paused looper, posted work and broadcasts run only when the main looper
        // is idled, so the assertions below see them only after this call.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, complete.size());
        assertTrue(TNAT_SDK.isInitialized());
        assertTrue(TNAT_SDK.isRunning());
        // Counts only the listed names in sqlite_master, so other tables make no difference; all
        // seven must exist for the count to reach 7.
        Cursor tables = TNAT_INTERNAL_Globals.getDbInstance()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Device','Connection','QoS',"
                        + "'WifiVisibility','VTable','VTableABR','SCI')", null);
        assertEquals(7, tables.getCount());
        tables.close();
        // Exactly one pending job: the start must schedule one job and no more.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }
}
