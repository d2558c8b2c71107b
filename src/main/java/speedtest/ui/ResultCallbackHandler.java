package speedtest.ui;

import android.app.Activity;

import speedtest.TestTypeBase;
import speedtest2.ResultSource;
import speedtest2.SpeedTestState2;
import tasks.DeferredTask;

import java.util.Objects;

// Hands test result updates over to the UI thread.
public final class ResultCallbackHandler implements ResultSource.ResultCallback {
    public final SpeedTestFragment fragment;

    public ResultCallbackHandler(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(SpeedTestState2 state, TestTypeBase testType) {
        Objects.toString(state);
        Objects.toString(testType);

        // getActivity is null once the fragment is detached. Updates arriving then are dropped,
        // not queued.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // Put UI updates always on the UI thread...
            activity.runOnUiThread(new DeferredTask(1, this, testType, activity, state));
        }
    }
}
