/*
 * Loads one saved speed test by the id in its intent and shows it, closing at once when no test
 * has that id. The name toggles between a label and an editor; leaving the editor saves the name
 * and sets result 1. The map is a MapView made in code, so this activity forwards each lifecycle
 * step to it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.util.Locale;

import app.storage.choice.SpeedTestDao;
import app.ui.BaseActivity;
import app.ui.TestDetailsBackClickListener;
import app.ui.TestDetailsEditorActionListener;
import app.ui.TestDetailsMapReadyCallback;
import app.ui2.UiUtils;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;
import ui.MapMarkerManager;

/**
 * Details of one saved speed test, opened from the history list: its values, its name (which can be
 * renamed) and a small map with its marker. Returns result 1 when the name changed.
 */
public class TestDetailsActivity extends BaseActivity {

    public static final String EXTRA_RESULT_ID = "extra_result_id";
    public static final float DEFAULT_MAP_ZOOM = 12f;

    public MapMarkerManager mapController;
    public SpeedTestResult testResult;
    public SpeedTestDao dao;
    public TextView nameText;
    public EditText nameEdit;
    public MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated.
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        dao = SpeedTestDatabase.getInstance(this).speedTestDao();
        // An intent without the extra looks up id -1.
        testResult = dao.getById(getIntent().getLongExtra(EXTRA_RESULT_ID, -1L));
        if (testResult == null) {
            // Returning here leaves mapView null, which is why each lifecycle method below checks
            // it first.
            finish();
            return;
        }
        findViewById(R.id.btBack).setOnClickListener(new TestDetailsBackClickListener(this));
        nameText = findViewById(R.id.tvTestName);
        nameText.setText(testResult.name);
        nameText.setOnClickListener(v -> toggleNameEdit());
        nameEdit = findViewById(R.id.etTestName);
        nameEdit.setOnEditorActionListener(new TestDetailsEditorActionListener(this));
        ((TextView) findViewById(R.id.tvTestDate)).setText(DateFormat.format("yyyy-MM-dd HH:mm", testResult.time));
        ((TextView) findViewById(R.id.tvTestValues)).setText(String.format(Locale.US, "%d ms | %d kbps | %d kbps",
                testResult.latency, testResult.downloadSpeed, testResult.uploadSpeed));
        ((TextView) findViewById(R.id.tvTestNetwork)).setText(testResult.ssid != null ? testResult.ssid : testResult.networkName);

        mapController = new MapMarkerManager(this);
        // A MapView made in code must get onCreate and each later lifecycle call from its
        // activity, or the map does not draw.
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        ((FrameLayout) findViewById(R.id.mapContainer)).addView(mapView);
        // Marker and camera setup wait for the callback, which runs once the map is ready.
        mapView.getMapAsync(new TestDetailsMapReadyCallback(this));
    }

    /** Switches between showing the name and editing it; leaving the editor saves the new name. */
    public final void toggleNameEdit() {
        // The editor being visible means editing is ending: the typed name is saved to the
        // database and shown on the label.
        if (nameEdit.getVisibility() == View.VISIBLE) {
            testResult.name = nameEdit.getText().toString();
            dao.updateName(testResult.name, testResult.id);
            nameText.setText(testResult.name);
            UiUtils.hideKeyboard(nameEdit);
            nameEdit.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            // Result 1 tells the history list the name changed; it is set on every save, even when
            // the name is unchanged.
            setResult(1);
        } else {
            // Entering edit mode starts the editor from the current name.
            nameEdit.setText(testResult.name);
            nameText.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Teardown steps reach the map before super, mirroring start steps, which reach it after
        // super.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
