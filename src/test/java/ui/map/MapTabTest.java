package ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.storage.choice.SpeedTestDao;
import callbacks.FragmentListener;
import koin.bridge.ServiceLocator;
import results.SpeedTestResult;

/**
 * The map tab from the app's start (the Application builds the Koin graph): saved results become markers on the
 * stand-in map, and without the location permission the no-permission card shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /** Hosts the map tab as MainActivity does: the fragment reports itself ready to its activity. */
    public static class Host extends FragmentActivity implements FragmentListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onFragmentReady(Fragment fragment) {
        }
    }

    @Test
    public void savedResultsBecomeMarkers() throws Exception {
        SpeedTestDao dao = ServiceLocator.INSTANCE.get(SpeedTestDao.class);
        double[][] places = {{51.50, -0.12}, {48.85, 2.35}, {52.52, 13.40}, {40.41, -3.70}};
        for (int i = 0; i < places.length; i++) {
            SpeedTestResult result = new SpeedTestResult();
            result.time = System.currentTimeMillis() - i * 1000L;
            result.latitude = places[i][0];
            result.longitude = places[i][1];
            result.downloadSpeed = 1000L * (i + 1);
            result.uploadSpeed = 500L * (i + 1);
            result.latency = 20;
            result.name = "Test " + i;
            dao.insert(result);
        }

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MapFragment fragment = new MapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        for (int i = 0; i < 300 && (fragment.getMapViewModel().map == null
                || fragment.getMapViewModel().map.getMarkers().size() < 4); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }

        assertNotNull(fragment.getMapViewModel().map);
        View card = fragment.requireView().findViewById(meteor.test.and.grade.internet.connection.speed.R.id.layoutNoPermission);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(4, fragment.getMapViewModel().map.getMarkers().size());
    }
}
