/*
 * Checks the speed-test and choice DAOs against the shared Room database, which is fetched with
 * SpeedTestDatabase.getInstance each time. The first test empties speed_test and inserts two
 * results ten days apart. It then checks the count, the latest row, the time filter, worst and
 * best, the rename and the delete. The second test empties the choice table, reseeds it through
 * AppChoiceSeedMigration.onCreate, and checks one seeded row and its removal. Each test clears its
 * table before it starts, so the result does not depend on test order.
 */
package app.storage.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;

/**
 * The speed_test and app_choice tables through the hand-written Room DAOs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestDaoTest {

    @Test
    public void storesReadsRenamesAndDeletesResults() {
        Context context = RuntimeEnvironment.getApplication();
        // The database is a process-wide singleton that other tests may have written to.
        SpeedTestDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM speed_test");
        SpeedTestDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        long now = System.currentTimeMillis();

        SpeedTestResult old = new SpeedTestResult();
        // Ten days back: 10 * 24 * 3600 is multiplied as int (864000), and then 1000L widens the
        // product to long (864,000,000 ms).
        old.time = now - 10 * 24 * 3600 * 1000L;
        old.downloadSpeed = 1000;
        old.uploadSpeed = 500;
        old.latitude = 51.5;
        old.longitude = -0.12;
        long oldId = dao.insert(old);
        SpeedTestResult fresh = new SpeedTestResult();
        fresh.time = now;
        fresh.downloadSpeed = 50000;
        fresh.uploadSpeed = 20000;
        fresh.latency = 12;
        fresh.ssid = "home";
        long freshId = dao.insert(fresh);

        assertEquals(2, dao.getCount());
        assertEquals(freshId, dao.getLatestTest().id);
        assertEquals("home", dao.getLatestTest().ssid);
        // A cutoff of now - 1000 lets in only fresh, so the expected size is 1 and the ten-day-old
        // row is left out.
        assertEquals(1, dao.getResultsByTime(now - 1000).size());
        // old has the lower speeds (1000 and 500 against 50000 and 20000), so it is expected as
        // the worst and fresh as the best.
        assertEquals(oldId, dao.getWorstSpeedTest().id);
        assertEquals(freshId, dao.getBestSpeedTest().id);

        assertEquals(1, dao.updateName2("Office", freshId));
        assertEquals("Office", dao.getById(freshId).name);

        // Room's delete matches rows by primary key, so fresh is given the id that insert
        // returned.
        fresh.id = freshId;
        assertEquals(1, dao.delete(fresh));
        assertNull(dao.getById(freshId));
        assertEquals(1, dao.getCount());
    }

    @Test
    public void newDatabaseIsSeededWithDefaultChoices() {
        Context context = RuntimeEnvironment.getApplication();
        ChoiceDao choices = SpeedTestDatabase.getInstance(context).appChoiceDao();
        // The database is a process-wide singleton whose choices other tests may have changed: seed
        // an emptied table as the create callback does.
        choices.deleteAll();
        new AppChoiceSeedMigration().onCreate(SpeedTestDatabase.getInstance(context).getOpenHelper().getWritableDatabase());
        // The test expects the seed to place Chrome at position 1.
        assertEquals(1, choices.findByName("Chrome").position);
        choices.deleteAll();
        assertNull(choices.findByName("Chrome"));
    }
}
