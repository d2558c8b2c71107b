/*
 * Starts a Koin graph from SearchModule with the Robolectric application and takes the
 * LocationRepository from ServiceLocator. It attaches a listener that stores every fix and counts
 * unavailable calls in fields of the test instance. One test grants fine location, starts updates,
 * simulates a GPS fix on the shadow LocationManager and idles the main looper before reading the
 * last fix. The other denies both location permissions and expects no fix and two unavailable
 * calls. Koin is stopped after each test.
 */
package app.location5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.core.KoinApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationListener;
import app.location.LocationRepository;
import koin.bridge.ServiceLocator;
import search.SearchModule;

/**
 * The maps' location feed as Koin builds it: the fused location tracker, answered from the
 * platform LocationManager whose location the run sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FusedLocationTrackerTest {

    /**
     * JUnit creates a new test instance for each test, so this list and the counter start empty
     * every time.
     */
    private final List<Location> locations = new ArrayList<>();
    /**
     * Counts onLocationUnavailable calls.
     */
    private int unavailable;

    @After
    public void stopKoin() {
        // GlobalContext is process-wide. Stopping it keeps one test's graph from reaching the next
        // test.
        GlobalContext.INSTANCE.stopKoin();
    }

    private LocationRepository startRepository(Application app) {
        KoinApplication koin = KoinApplication.Companion.init();
        org.koin.android.ext.koin.KoinExtKt.androidContext(koin, app);
        koin.modules(SearchModule.create());
        // Koin's startKoin throws if a global context already exists, so any leftover context is
        // stopped first.
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            GlobalContext.INSTANCE.stopKoin();
        }
        GlobalContext.INSTANCE.startKoin(koin);
        // The repository is resolved only after the new graph has been made global.
        LocationRepository repository = ServiceLocator.get(LocationRepository.class);
        repository.setListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locations.add(location);
            }

            @Override
            public void onLocationUnavailable() {
                unavailable++;
            }
        });
        return repository;
    }

    @Test
    public void deliversTheLocationTheDeviceReports() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationRepository repository = startRepository(app);

        repository.startLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the listeners registered on the shadow manager. Idling the main looper
        // then runs anything that delivery posted there.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the newest fix is checked. The call throws if no fix arrived at all.
        Location last = locations.get(locations.size() - 1);
        assertEquals(51.5, last.getLatitude(), 1e-9);
        assertEquals(-0.12, last.getLongitude(), 1e-9);
        repository.release();
    }

    @Test
    public void withoutLocationPermissionReportsUnavailable() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationRepository repository = startRepository(app);

        repository.startLocationUpdates();

        assertTrue(locations.isEmpty());
        // With both permissions denied, one startLocationUpdates call must produce exactly two
        // unavailable calls and no fix.
        assertEquals(2, unavailable);
    }
}
