/*
 * Uses the app's singleton SpeedTestDatabase directly. Each test resets the app choices, and the
 * second test also deletes every saved speed test, before opening AppPerformanceActivity on a page
 * chosen by an intent extra. open builds the activity through Robolectric and idles the main
 * looper. shownName gets the adapter's fragment for the current page to read its name view, and
 * download reads the download gauge's caption. The first test saves a slow result and opens one
 * screen, then saves a faster result and opens a second screen, which must rate the newer result.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.storage.choice.ChoiceDao;
import app.storage.entity.AppChoice;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;

/**
 * The app-performance screen pages through the chosen apps and rates the latest result for each:
 * a slow result rates lower than a fast one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPerformanceActivityTest {

    @Test
    public void pagesThroughChosenAppsRatingTheLatestResult() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        ChoiceDao choices = db.appChoiceDao();
        // The database is a shared instance, so choices left by other tests are cleared first.
        choices.deleteAll();
        choices.insert(new AppChoice("Youtube", 0));
        choices.insert(new AppChoice("Netflix", 1));
        // These values are expected to rate as poor, and the later insert as awesome.
        db.speedTestDao().insert(result(1000, 200, 300));

        AppPerformanceActivity slow = open(1);
        // Two chosen apps give two pages, and the screen opens on the page given by the extra.
        assertEquals(2, slow.viewPager.getAdapter().getCount());
        assertEquals(1, slow.viewPager.getCurrentItem());
        assertEquals(slow.getString(R.string.result_poor), download(slow));
        // The page it opens on shows its app, with a height under the gauges and the helper's overlay.
        TextView name = shownName(slow);
        // The entry at index 1 of performanceList must be the app whose name the open page shows.
        assertEquals(((results.AppResult) slow.performanceList.get(1)).data.appName, name.getText().toString());
        assertTrue(name.getHeight() > 0);

        // Saved after the slow result; the second screen is expected to rate this one.
        db.speedTestDao().insert(result(40000, 12000, 20));
        AppPerformanceActivity fast = open(0);
        assertEquals(fast.getString(R.string.result_awesome), download(fast));
        fast.viewPager.setCurrentItem(1);
        // Idling lets the pager finish switching before the page's entry and caption are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Youtube", ((results.AppResult) fast.performanceList.get(1)).data.appName);
        assertEquals(fast.getString(R.string.result_awesome), download(fast));
    }

    @Test
    public void opensOnAnAppBeforeAnyTestIsSaved() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Deletes saved tests one at a time until getLatestTest returns null, so the screen opens
        // with no result at all.
        for (SpeedTestResult saved = db.speedTestDao().getLatestTest(); saved != null;
                saved = db.speedTestDao().getLatestTest()) {
            db.speedTestDao().delete(saved);
        }
        ChoiceDao choices = db.appChoiceDao();
        choices.deleteAll();
        choices.insert(new AppChoice("Youtube", 0));

        AppPerformanceActivity screen = open(0);

        // The page still shows the chosen app's name when no result exists.
        assertEquals("Youtube", shownName(screen).getText().toString());
    }

    private static AppPerformanceActivity open(int item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class)
                .putExtra("extra_item_nr", item);
        AppPerformanceActivity activity = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup().get();
        // Runs posted work, such as the pager's page setup, before the caller asserts anything.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static TextView shownName(AppPerformanceActivity activity) {
        androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
        return page.requireView().findViewById(R.id.tvName);
    }

    private static String download(AppPerformanceActivity activity) {
        return ((TextView) activity.findViewById(R.id.ctvDownload)).getText().toString();
    }

    private static SpeedTestResult result(long download, long upload, long latency) {
        SpeedTestResult result = new SpeedTestResult();
        // Stamped with the current time when it is built, so a result built later carries a time
        // no earlier than one built before it.
        result.time = System.currentTimeMillis();
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        result.latency = latency;
        return result;
    }
}
