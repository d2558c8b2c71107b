package app.ui2;

import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import speedtest.ui.SpeedTestFragment;

/**
 * Analytics from the start: the Application starts the tracker, a tab change on the main screen
 * reports its screen view and the start of a speed test its event, and the Firebase Analytics
 * stand-in keeps both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsTrackerTest {

    @Test
    public void aTabChangeAndATestRunReachTheAnalytics() throws InterruptedException {
        // With these granted the start button starts the test at once (no permission dialog).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The analytics instance keeps events from before this test, so only those after this
        // count are checked.
        int before = analytics.getEvents().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Going to tab 1 and back gives the screen view to check and returns to the speed test
        // tab, whose fragment is needed below.
        activity.tabLayout.getTabAt(1).view.performClick();
        ShadowLooper.idleMainLooper();
        activity.tabLayout.getTabAt(0).view.performClick();
        ShadowLooper.idleMainLooper();
        SpeedTestFragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SpeedTestFragment).map(f -> (SpeedTestFragment) f).findFirst().get();
        // Waits up to 200 rounds of 50 ms looper time, with a short real sleep each, until
        // ratingCalculator is set; the start button is only pressed after that.
        for (int i = 0; i < 200 && fragment.ratingCalculator == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        fragment.startButton.performClick();
        // One second of looper time for the start to be reported.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<String> events = analytics.getEvents().subList(before, analytics.getEvents().size());
        assertTrue(events.toString(), events.contains("screen_view map_and_stats_fragment"));
        // Only the event's prefix and the action name are checked; the rest of the text may vary.
        assertTrue(events.toString(), events.stream()
                .anyMatch(e -> e.startsWith("speedtest_fragment ") && e.contains("run_speedtest")));
    }
}
