/*
 * Starts a speed test on the main screen's speed-test fragment when run; does nothing while that
 * fragment reference is null.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import speedtest.ui.SpeedTestFragment;

public final class MainFeedbackRunnable implements Runnable {
    public final MainActivity activity;

    public MainFeedbackRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        SpeedTestFragment speedTestFragment = mainActivity.speedTestFragment;
        if (speedTestFragment != null) {
            speedTestFragment.startTest();
        }
    }
}
