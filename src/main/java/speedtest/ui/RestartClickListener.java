/*
 * Click handler that starts a test run directly, without the permission or saving checks that
 * StartTestListener and TestAgainListener make.
 */
package speedtest.ui;

import android.view.View;

public final class RestartClickListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public RestartClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // just restart the test
        fragment.startTest();
    }
}
