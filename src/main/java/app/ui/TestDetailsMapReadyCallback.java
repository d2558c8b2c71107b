/*
 * Sets up the test details map once it is ready. It hands the map to the activity's
 * MapMarkerManager, applies the raw map style, and turns off every user gesture and the toolbar so
 * the map is a fixed view. It then adds the test's marker and moves the camera to it. Each map
 * step checks the manager's map for null, so a null map skips styling and settings, but the marker
 * calls still run.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.MapStyleOptions;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import logging.ErrorLogger;
import ui.MarkerClickConsumer;
import ui.MapMarkerManager;

public final class TestDetailsMapReadyCallback implements OnMapReadyCallback {
    public final TestDetailsActivity activity;

    public TestDetailsMapReadyCallback(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        TestDetailsActivity testDetailsActivity = this.activity;
        MapMarkerManager mapMarkerManager = testDetailsActivity.mapController;

        // A null map leaves any map the manager already holds in place instead of clearing it.
        if (googleMap != null) {
            mapMarkerManager.map = googleMap;
            UiSettings uiSettings = mapMarkerManager.map.getUiSettings();
            uiSettings.setRotateGesturesEnabled(false);
            mapMarkerManager.map.setOnMarkerClickListener(new MarkerClickConsumer());
        } else {
            mapMarkerManager.getClass();
        }

        MapMarkerManager mapMarkerManager2 = testDetailsActivity.mapController;
        // setMapStyle failures are caught and passed to ErrorLogger, so a bad style file does not
        // stop the remaining setup.
        MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(testDetailsActivity, R.raw.map_style);
        GoogleMap googleMap2 = mapMarkerManager2.map;
        if (googleMap2 != null) {
            try {
                googleMap2.setMapStyle(mapStyleOptions);
            } catch (Exception exception) {
                ErrorLogger.e(exception);
            }
        }

        GoogleMap googleMap3 = testDetailsActivity.mapController.map;
        if (googleMap3 != null) {
            UiSettings uiSettings2 = googleMap3.getUiSettings();
            uiSettings2.setScrollGesturesEnabled(false);
        }

        GoogleMap googleMap4 = testDetailsActivity.mapController.map;
        if (googleMap4 != null) {
            UiSettings uiSettings3 = googleMap4.getUiSettings();
            uiSettings3.setZoomGesturesEnabled(false);
        }

        // The toolbar is turned off so tapping the marker offers no map shortcuts; all gestures
        // are then disabled, covering the rotate, scroll and zoom settings made above.
        MapMarkerManager mapMarkerManager3 = testDetailsActivity.mapController;
        GoogleMap googleMap5 = mapMarkerManager3.map;
        if (googleMap5 != null) {
            UiSettings uiSettings4 = googleMap5.getUiSettings();
            uiSettings4.setMapToolbarEnabled(false);
            UiSettings uiSettings5 = mapMarkerManager3.map.getUiSettings();
            uiSettings5.setAllGesturesEnabled(false);
        }

        GoogleMap googleMap6 = testDetailsActivity.mapController.map;
        if (googleMap6 != null) {
            UiSettings uiSettings6 = googleMap6.getUiSettings();
            uiSettings6.setAllGesturesEnabled(false);
        }

        // Both marker calls run even when no map was ever set, leaving that case to
        // MapMarkerManager.
        testDetailsActivity.mapController.addMarker(testDetailsActivity.testResult, 0.0f);
        testDetailsActivity.mapController.animateToMarker(testDetailsActivity.testResult, 500);
    }
}
