/*
 * Finishes renaming a speed test when the keyboard's done action fires: it toggles the name
 * editor, redraws the test's map marker with its name and rating, and logs the rename.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import performance.rating.AppConfig;
import performance.rating.ConfigLoader;
import performance.rating.Rating;
import results.SpeedTestResult;
import app.ui2.AnalyticsTracker;
import ui.MapMarkerManager;

public final class TestDetailsEditorActionListener implements TextView.OnEditorActionListener {
    public final TestDetailsActivity activity;

    public TestDetailsEditorActionListener(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the done action is handled; returning false for others leaves them to the editor's
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            TestDetailsActivity testDetailsActivity = this.activity;
            float mapZoom = TestDetailsActivity.DEFAULT_MAP_ZOOM;
            testDetailsActivity.toggleNameEdit();

            MapMarkerManager mapMarkerManager = testDetailsActivity.mapController;
            SpeedTestResult speedTestResult = testDetailsActivity.testResult;
            mapMarkerManager.getClass();

            if (speedTestResult != null) {
                // The name is read after toggleNameEdit runs, so the icon uses whatever name the
                // result holds at that point.
                String editedTitle = speedTestResult.name;
                ConfigLoader appConfig = Application.getComponent();
                // ensureLoaded runs before combinedRequirements is read, so the rating is computed
                // against loaded requirements.
                appConfig.ensureLoaded();
                Rating rating = AppConfig.ratingFor(appConfig.combinedRequirements, speedTestResult);
                Marker marker = (Marker) mapMarkerManager.markersById.get(speedTestResult.id);
                // With no marker stored under this result's id, nothing is redrawn but the rename
                // event is still logged.
                if (marker != null) {
                    marker.setTag(speedTestResult);
                    marker.setIcon(mapMarkerManager.iconFactory.createMarkerIcon(editedTitle, rating));
                }
            }
            AnalyticsTracker.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
            return true;
        }
        return false;
    }
}
