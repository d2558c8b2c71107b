package tasks;

import android.app.Activity;

import app.config.DeviceLocation;
import app.networkstate.ConnectionType;
import app.networkstate.NetworkUiState;

import koin.bridge.ServiceLocator;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;
import speedtest.TestTypeBase;
import speedtest.async.SpeedTestSaveTask;
import speedtest.ui.ResultCallbackHandler;
import speedtest.ui.SpeedTestCallback;
import speedtest.ui.SpeedTestFragment;
import speedtest2.SpeedTestState2;
import task.stats.LocationRepository;
import testing.TestState;

/**
 * Moves a state of the running speed test onto the speed-test screen, on the UI thread: the stage
 * shown, the measured values, and the saving of the finished result.
 */
public final class DeferredTask implements Runnable {
    private final int kind;
    private final ResultCallbackHandler handler;
    private final TestTypeBase result;
    private final Activity activity;
    private final SpeedTestState2 state;

    public DeferredTask(int kind, ResultCallbackHandler handler, TestTypeBase result, Activity activity,
                        SpeedTestState2 state) {
        this.kind = kind;
        this.handler = handler;
        this.result = result;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        SpeedTestFragment fragment = handler.fragment;
        // Other kinds are ignored. A fragment without a context is detached, so its views are not
        // touched.
        if (kind != 1 || fragment.getContext() == null) {
            return;
        }
        if (result != null) {
            // Each state with measurements builds a fresh result that replaces the previous one.
            SpeedTestResult measured = new SpeedTestResult(result);
            // Only the run's last state comes after its row is saved; a new run starts unsaved (a
            // saved id carried into it would make its insert fail on the primary key).
            if (fragment.testResult != null && state == SpeedTestState2.COMPLETED) {
                measured.id = fragment.testResult.id;
            }
            // The network the test ran on, as the screen's caption names it: the Wi-Fi SSID, else
            // the operator; its transport (0 cellular, 1 Wi-Fi), mobile type and operator.
            NetworkUiState network = fragment.getLatestResult();
            if (network != null) {
                measured.networkName = network.getConnectionType() == ConnectionType.WIFI
                        ? network.getSsid() : network.getOperatorName();
                measured.connectionType = network.getTransportType();
                measured.networkType = network.getNetworkSubtype();
                measured.networkNameSim = network.getOperatorName();
            }
            // Where the test ran, for its marker on the map: the device's last known location.
            DeviceLocation location = ((LocationRepository) ServiceLocator.get(LocationRepository.class)).lastLocation();
            if (location.getLatitude() != -32768.0) {
                measured.latitude = location.getLatitude();
                measured.longitude = location.getLongitude();
            }
            // From here on, testResult holds this state's values.
            fragment.testResult = measured;
        }
        // Checked after testResult is set, so an ended run still keeps its last measurements.
        if (state.getError()) {
            // The flag sits on the shared enum constant: cleared once the run is ended, so the
            // next run does not stop at the same stage.
            state.setError(false);
            fragment.testState = TestState.NOT_STARTED;
            fragment.resetTest();
            return;
        }
        switch (state) {
            case PING_RUNNING:
                fragment.testState = TestState.PING_RUNNING;
                break;
            case DOWNLOAD_PREPARING:
            case DOWNLOAD_STARTED:
            case DOWNLOAD_RUNNING:
                // States repeat within a stage, and this guard runs the stage's set-up only once.
                if (fragment.testState != TestState.DOWNLOAD_RUNNING) {
                    // Each stage's final value is drawn as it ends: the progress loop draws only
                    // once a second.
                    fragment.updatePingProgress();
                    fragment.testState = TestState.DOWNLOAD_RUNNING;
                    fragment.downloadCircle.setAlpha(1f);
                    fragment.downloadLabel.setAlpha(1f);
                    fragment.downloadMeteor.setAlpha(1f);
                }
                break;
            case UPLOAD_PREPARING:
            case UPLOAD_STARTED:
            case UPLOAD_RUNNING:
                if (fragment.testState != TestState.UPLOAD_RUNNING) {
                    fragment.updateDownloadProgress();
                    fragment.testState = TestState.UPLOAD_RUNNING;
                    // Labels move aside only when upload begins.
                    fragment.shiftLabelsAside();
                    fragment.uploadCircle.setAlpha(1f);
                    fragment.uploadLabel.setAlpha(1f);
                    fragment.uploadMeteor.setAlpha(1f);
                }
                break;
            case UPLOAD_FINISHED:
                // Saves once per run, and only if a result was built.
                if (fragment.testState != TestState.UPLOAD_FINISHED && fragment.testResult != null) {
                    fragment.updateUploadProgress();
                    fragment.testState = TestState.UPLOAD_FINISHED;
                    // Wall-clock time, stamped when the save starts.
                    fragment.testResult.time = System.currentTimeMillis();
                    new SpeedTestSaveTask(fragment.testResult, new SpeedTestCallback(fragment),
                            SpeedTestDatabase.getInstance(activity).speedTestDao()).execute();
                }
                break;
            // COMPLETED and unlisted states change no stage; their result was already stored
            // above.
            default:
                break;
        }
    }
}
