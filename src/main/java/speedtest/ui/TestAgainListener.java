/*
 * Test-again button handler that logs the tap and starts a new test, unless a result is still
 * being saved.
 */
package speedtest.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.ui2.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.R;
import network.NetworkChecker;

public final class TestAgainListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public TestAgainListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.INSTANCE.trackEvent("tap_home_testagain");
        // While a result is being saved, navigation is turned off, a loading view and a toast are
        // shown, and the button's text is hidden by a transparent colour with clicks disabled;
        // this click starts no test.
        if (NetworkChecker.isSavingResult()) {
            fragment.setNavigationEnabled(false);
            fragment.loadingButton.setVisibility(View.VISIBLE);
            fragment.startAgainButton.setTextColor(Color.TRANSPARENT);
            fragment.startAgainButton.setClickable(false);
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.saving_result), Toast.LENGTH_SHORT).show();
        } else {
            fragment.startTest();
        }
    }
}
