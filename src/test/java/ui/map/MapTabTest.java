/*
 * Walks the app through consent into MainActivity and then checks its map tab against four
 * speed-test rows written straight into the Room table. It waits on the main looper for the
 * markers and header stats, then clicks the Best and Worst filters and the no-permission card's
 * button. It grants the requested location permissions by hand and feeds a fix to the shadow
 * LocationManager. Last, it expects the location button to move the camera there. Each step waits
 * through idleUntil, because the fragment fills its views asynchronously.
 */
package ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.storage.choice.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;

/**
 * The map tab from the start (consent, then the main screen's map page): a marker per saved result, the Best and
 * Worst filters, the header stats, the no-permission card whose button asks for the location permission, and the
 * location button once it is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    private SpeedTestDao dao;

    @Before
    public void clearResults() {
        // The database is a singleton that can outlive a test, so its speed_test rows are deleted
        // first; otherwise the counts and percentages would include earlier rows.
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM speed_test");
        dao = db.speedTestDao();
    }

    @Test
    public void markersFiltersStatsAndPermission() {
        double[][] places = {{51.50, -0.12}, {48.85, 2.35}, {52.52, 13.40}, {40.41, -3.70}};
        for (int i = 0; i < places.length; i++) {
            SpeedTestResult result = new SpeedTestResult();
            // Rows are one second apart, with Test 0 the newest.
            result.time = System.currentTimeMillis() - i * 1000L;
            result.latitude = places[i][0];
            result.longitude = places[i][1];
            // Download and upload both grow with i, so Test 3 (40,000 down, 20,000 up) is the
            // highest and Test 0 (10,000 down, 5,000 up) the lowest, which is what Best and Worst
            // are expected to show.
            result.downloadSpeed = 10000L * (i + 1);
            result.uploadSpeed = 5000L * (i + 1);
            result.latency = 20;
            // Three on a cellular network (type 0), one on Wi-Fi.
            result.connectionType = i == 3 ? 1 : 0;
            result.name = "Test " + i;
            dao.insert(result);
        }

        MainActivity main = startAfterConsent();
        main.tabLayout.getTabAt(1).select();
        // The map, the markers and the header count arrive at different times, so the wait covers
        // all three before any assertion reads them.
        idleUntil(() -> main.mapFragment != null && main.mapFragment.getMapViewModel().map != null
                && main.mapFragment.getMapViewModel().map.getMarkers().size() == 4
                && "4".equals(text(main.mapFragment.requireView(), R.id.tvTopStatsTestsValue)));
        MapFragment fragment = main.mapFragment;
        View view = fragment.requireView();
        assertEquals(4, fragment.getMapViewModel().map.getMarkers().size());
        assertEquals("4", text(view, R.id.tvTopStatsTestsValue));
        // The four coordinate pairs are all different, so there are 4 places.
        assertEquals("4", text(view, R.id.tvTopStatsPlacesValue));
        // Three cellular rows out of four give 75%, and the one Wi-Fi row gives 25%.
        assertEquals("75%", text(view, R.id.tvTopStatsPercentCellValue));
        assertEquals("25%", text(view, R.id.tvTopStatsPercentWifiValue));

        view.findViewById(R.id.tvBestResult).performClick();
        idleUntil(() -> fragment.getMapViewModel().map.getMarkers().size() == 1);
        assertEquals(Arrays.asList("Test 3"), markerNames(fragment));
        view.findViewById(R.id.tvWorstResult).performClick();
        idleUntil(() -> markerNames(fragment).equals(Arrays.asList("Test 0")));
        assertEquals(Arrays.asList("Test 0"), markerNames(fragment));

        View card = view.findViewById(R.id.layoutNoPermission);
        assertEquals(View.VISIBLE, card.getVisibility());
        ShadowActivity shadow = shadowOf(main);
        // The request made when the map first loaded is kept so the button's new request can be
        // told apart by identity.
        ShadowActivity.PermissionsRequest onFirstLoad = shadow.getLastRequestedPermission();
        card.findViewById(R.id.button).performClick();
        idleUntil(() -> shadow.getLastRequestedPermission() != onFirstLoad);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(onFirstLoad, request);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));

        // Granting in the shadow application makes later permission checks pass; the shadow only
        // records the request and does not answer it, so the result is delivered by calling
        // onRequestPermissionsResult directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The activity hands the answer to the fragment under the fragment's own code (2402).
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> card.getVisibility() == View.GONE);
        assertEquals(View.GONE, card.getVisibility());

        // With the permission, the location button moves the map to where the device is.
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a simulated fix so a device position exists once
        // the location button is pressed.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.15);
        here.setLongitude(-8.61);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        view.findViewById(R.id.fabLocation).performClick();
        GoogleMap map = fragment.getMapViewModel().map;
        // The camera move is not immediate, so the test waits until the target latitude reaches
        // 41.15; zoom 12 is the level the button is expected to use.
        idleUntil(() -> map.getCameraPosition().target.latitude == 41.15);
        assertEquals(new LatLng(41.15, -8.61), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
    }

    /**
     * MainActivity is built from the intent that AgreementActivity started after the agree click,
     * so whatever that intent carries reaches it.
     */
    private static MainActivity startAfterConsent() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.buttonAgree).performClick();
        // Idling the main looper runs the work posted by the click, including the startActivity
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Each marker's tag must be a SpeedTestResult: any other tag throws ClassCastException, and a
     * null tag throws NullPointerException.
     */
    private static java.util.List<String> markerNames(MapFragment fragment) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.google.android.gms.maps.model.Marker marker : fragment.getMapViewModel().map.getMarkers()) {
            names.add(((SpeedTestResult) marker.getTag()).name);
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs up to 500 rounds, about 5 s of looper time. Each round advances the main looper 10 ms
     * and sleeps 5 ms so background threads can post their work. If the condition never holds, it
     * returns without failing, and the caller's following assertion then reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
