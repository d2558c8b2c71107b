/*
 * Drives the app from the agreement screen into the main activity's coverage tab and exercises it
 * against a local CoverageTileServer, which records the query parameters of each tile and network
 * request. Before each test, the remote config turns the 5G filter on and the Koin tiles-authority
 * property is set to the server. The test then clicks agree, builds MainActivity from the intent
 * that click started, selects tab 2 and waits for the map and its first tiles. Tests act through
 * views and read back the overlay's tiles, the server's recorded requests, the map camera and the
 * shadow activity's permission requests. idleUntil is the shared wait for all of this.
 */
package coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.databinding.NetworkFilterDialogBinding;
import coverageserver.CoverageTileServer;
import coveragemap.CoverageMapFragment;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import search.SearchModule;

/**
 * The coverage tab from the start (consent, then the main screen's coverage page) against the loopback coverage
 * server the tile-host setting names: tiles, the network filter, the city search, locate-me and the location
 * permissions (foreground, then background through its sheet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverageTabTest {

    private CoverageTileServer server;
    private MainActivity main;
    private CoverageMapFragment fragment;

    @Before
    public void openTheTab() {
        // The server has to exist before its authority is handed to the Koin graph below.
        server = new CoverageTileServer();
        // The remote config the app fetched turns the 5G filter on.
        FirebaseRemoteConfig.getInstance().setFetchedValues(Collections.singletonMap("coverage_tab_5g_enabled", true));
        // Activated before any activity is built, so the coverage screen reads the 5G flag as on.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        GlobalContext.INSTANCE.get().setProperty(SearchModule.TILES_AUTHORITY, server.getAuthority());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // The shadow activity only records the intent that agreeing starts, so MainActivity is
        // built from that intent by hand below.
        agreement.findViewById(R.id.buttonAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen's window has the focus, as on a device, so the search can drop its list down.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
        main.tabLayout.getTabAt(2).select();
        // Waits until the fragment, its map and at least one tile exist. Every test relies on
        // fragment and its overlay being ready.
        idleUntil(() -> main.coverageFragment != null && map() != null && !main.coverageFragment.getTileOverlay().getTiles().isEmpty());
        fragment = main.coverageFragment;
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void showsTilesFromTheServer() {
        Tile tile = fragment.getTileOverlay().getTiles().get(0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        // A full 256-pixel-wide tile, decoded from the overlay's bytes.
        assertEquals(256, bitmap.getWidth());
        // Drawn at alpha 120 of 255 so the map shows through.
        assertEquals(120, android.graphics.Color.alpha(bitmap.getPixel(10, 10)));
        // With no filter chosen, the first tile request lists all four network types, 5G included,
        // and identifies the client as android.
        List<String> asked = server.getRequests().get(0).get("netwkType[]");
        assertEquals(Arrays.asList("2G", "3G", "4G", "5G"), asked);
        assertEquals(Arrays.asList("android"), server.getRequests().get(0).get("client"));

        // The filter card, once laid out, rounds its ends (its deferred action).
        androidx.cardview.widget.CardView card = fragment.getBinding().getFilterCard().getRoot();
        assertTrue(card.getHeight() > 0);
        // The radius must be exactly half the height: for example, a card 96 px high gets a radius
        // of 48. The delta of 0 demands an exact match.
        assertEquals(card.getHeight() / 2f, card.getRadius(), 0f);
    }

    @Test
    public void filterListsOperatorsAndSwitchesTiles() {
        // The map's first rest asked the server for the region's operators.
        idleUntil(() -> fragment.getViewModel().getNetworks().stream().anyMatch(n -> n.getNetworkId() != 0));
        // Exactly one network request so far, so idling did not repeat the fetch.
        assertEquals(1, server.getNetworkRequests().size());
        fragment.requireView().findViewById(R.id.filterCardContainer).performClick();
        idleUntil(() -> fragment.getFilterDialogBinding() != null);
        NetworkFilterDialogBinding dialog = fragment.getFilterDialogBinding();
        List<String> operators = new ArrayList<>();
        // Reads the radio buttons in group order, which must be Alpha Mobile, then Beta Telecom.
        for (int i = 0; i < dialog.getNetworkRadioGroup().getChildCount(); i++) {
            operators.add(((RadioButton) dialog.getNetworkRadioGroup().getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Alpha Mobile", "Beta Telecom"), operators);
        assertEquals(View.VISIBLE, dialog.getFiveGBox().getVisibility());

        // Unchecking 2G/3G and 5G leaves only 4G, so the next tile request must ask for 4G alone.
        // Swapping 4G for 5G then leaves only 5G.
        dialog.getTwoG3GBox().setChecked(false);
        dialog.getFiveGBox().setChecked(false);
        Tile fourG = tileFor("4G");
        dialog.getFiveGBox().setChecked(true);
        dialog.getFourGBox().setChecked(false);
        Tile fiveG = tileFor("5G");
        // Arrays.hashCode compares the tiles' contents, so a match would mean the overlay did not
        // change with the filter.
        assertNotEquals(Arrays.hashCode(fourG.data), Arrays.hashCode(fiveG.data));
        assertEquals("5G", text(R.id.networkTypeTextView));

        ((RadioButton) dialog.getNetworkRadioGroup().getChildAt(1)).setChecked(true);
        // Checking the second operator must make tile requests carry netwkID 2; this waits until
        // the last recorded request does.
        idleUntil(() -> lastTileRequest().get("netwkID").equals(Collections.singletonList("2")));
        assertEquals(Collections.singletonList("2"), lastTileRequest().get("netwkID"));
        assertEquals("Beta Telecom", text(R.id.operatorTextView));
    }

    @Test
    public void citySearchListsMatchesAndMovesTheCamera() {
        // The search button is clicked only once it is enabled.
        idleUntil(() -> fragment.getBinding().getLocationSearchButton().isEnabled());
        fragment.requireView().findViewById(R.id.locationSearchButton).performClick();
        AutoCompleteTextView field = fragment.requireView().findViewById(R.id.searchTextView);
        // "on" matches both cities asserted below.
        field.setText("on");
        // Waits for the drop-down to show with exactly two matches.
        idleUntil(() -> field.isPopupShowing() && field.getAdapter().getCount() == 2);
        // Nearest to the map's centre (0, 0) first.
        assertEquals("Lisbon", ((City) field.getAdapter().getItem(0)).getName());
        assertEquals("London", ((City) field.getAdapter().getItem(1)).getName());

        // Robolectric lays no popup window out: the drop-down's list is laid out here as the screen would.
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        ListView list = dropDown.getListView();
        // Lays the list out only if it has no rows yet: exactly 600 px wide and at most 400 px
        // high, so item clicks find a row.
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 600, list.getMeasuredHeight());
        }
        // Position 1 is London; choosing it must move the camera there.
        dropDown.performItemClick(1);
        // Waits until the camera's latitude leaves 0, the map's starting centre.
        idleUntil(() -> map().getCameraPosition().target.latitude != 0);
        assertEquals(new LatLng(51.5074, -0.1278), map().getCameraPosition().target);
        // A chosen city is shown at zoom 12 exactly.
        assertEquals(12f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void locateMeAndLocationPermissions() {
        ShadowActivity shadow = shadowOf(main);
        // Keeps the request made when the tab opened, so the click's own request can be told apart
        // by reference.
        ShadowActivity.PermissionsRequest onShow = shadow.getLastRequestedPermission();
        fragment.requireView().findViewById(R.id.locateMeButton).performClick();
        // Waits for a request object different from the one kept above.
        idleUntil(() -> shadow.getLastRequestedPermission() != onShow);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(onShow, request);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // The no-permission view must not be GONE while location is still refused.
        assertFalse(fragment.getBinding().getNoPermission().getRoot().getVisibility() == View.GONE);

        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turns location and GPS on and posts a fix at 41.15, -8.61, so locate-me has a position
        // once permission is given.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.15);
        here.setLongitude(-8.61);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // Granted in the shadow first, so permission checks made while the result is handled see
        // the permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The activity hands the answer to the fragment under the fragment's own code (10).
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work the result queued before the second click.
        shadowOf(Looper.getMainLooper()).idle();

        // The second click, now with permissions, must move the camera to the simulated fix.
        fragment.requireView().findViewById(R.id.locateMeButton).performClick();
        idleUntil(() -> map().getCameraPosition().target.latitude != 0);
        assertEquals(new LatLng(41.15, -8.61), map().getCameraPosition().target);
        assertTrue(fragment.getViewModel().getUiState().getLocation() != null);

        // Background location is still missing: its banner shows, and its sheet's "I'm in" asks for it (code 20).
        assertEquals(View.VISIBLE, fragment.getBinding().getBackground().getRoot().getVisibility());
        // Opens the background-location sheet.
        fragment.requireView().findViewById(R.id.learnHowButton).performClick();
        idleUntil(() -> fragment.getBackgroundLocationPermissionDialog() != null);
        assertTrue(fragment.getBackgroundLocationPermissionDialog().isShowing());
        fragment.getBackgroundLocationPermissionDialog().findViewById(R.id.iAmInButton).performClick();
        // Waits for a request other than the foreground one.
        idleUntil(() -> shadow.getLastRequestedPermission() != request);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // The sheet must have closed after asking.
        assertFalse(fragment.getBackgroundLocationPermissionDialog().isShowing());
    }

    /**
     * Returns null until the fragment, its map view and its overlay all exist, so wait conditions
     * can call it before the tab is ready.
     */
    private GoogleMap map() {
        CoverageMapFragment coverage = main.coverageFragment;
        return coverage != null && coverage.getMapView() != null && coverage.getTileOverlay() != null
                ? coverage.getMap() : null;
    }

    private java.util.Map<String, List<String>> lastTileRequest() {
        List<java.util.Map<String, List<String>>> requests = server.getRequests();
        // get(size - 1) throws if the server has recorded no request yet.
        return requests.get(requests.size() - 1);
    }

    /** Waits for the overlay's tile of the given network type and returns it. */
    private Tile tileFor(String type) {
        // Needs a last request for exactly this one type and a non-empty overlay before the first
        // tile is taken.
        idleUntil(() -> lastTileRequest().get("netwkType[]").equals(Collections.singletonList(type))
                && !fragment.getTileOverlay().getTiles().isEmpty());
        assertEquals(Collections.singletonList(type), lastTileRequest().get("netwkType[]"));
        return fragment.getTileOverlay().getTiles().get(0);
    }

    private String text(int id) {
        return ((android.widget.TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static void idleUntil(BooleanSupplier done) {
        // Runs at most 500 rounds, each advancing the looper 10 ms and sleeping 5 ms of real time,
        // so about 5 s of looper time in all. On timeout it returns quietly, and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
