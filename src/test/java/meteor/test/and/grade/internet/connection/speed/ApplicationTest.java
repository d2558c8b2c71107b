/*
 * Checks, after Robolectric has created the manifest's Application, that its onCreate left the
 * state the app relies on: the static instance, the service locator, the upgrade receiver,
 * analytics and the remote config.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui2.AnalyticsTracker;
import datacollection.DataCollectionService;
import koin.bridge.ServiceLocator;
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

/**
 * The program's start: Application.onCreate, as the manifest names it, installs the dependency
 * graph, registers the upgrade receiver, and in the main process initialises analytics and fetches
 * the remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void onCreateInstallsTheGraphAndStartsTheServices() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.instance);
        DataCollectionService service = ServiceLocator.get(DataCollectionService.class);
        // Two lookups give the same DataCollectionService, so the locator holds one instance
        // rather than building one per call.
        assertSame(service, ServiceLocator.get(DataCollectionService.class));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof AppUpgradedReceiver));

        AnalyticsTracker.INSTANCE.trackEvent("start_probe");
        // The tracker's event has to reach the analytics instance that onCreate set up; the check
        // only needs a recorded entry that begins with the event name.
        assertTrue(FirebaseAnalytics.getInstance(app).getEvents().stream().anyMatch(e -> e.startsWith("start_probe")));
        // 4 is the value the test expects to read once onCreate has fetched the remote config.
        assertEquals(4L, FirebaseRemoteConfig.getInstance().getLong("coverage_tab_coverage_min_zoom"));
    }
}
