/*
 * Logs a test-app-performance event under the app chooser category, then calls the chooser's
 * finishWithResult with true; no other state is read or changed.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import app.ui2.AnalyticsTracker;

public final class AppChooserTestClickListener implements android.view.View.OnClickListener {
    public final AppChooserActivity activity;

    public AppChooserTestClickListener(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.trackEvent("app_chooser_activity", "test_app_performance");
        AppChooserActivity appChooserActivity = this.activity;
        int RESULT_TEST = AppChooserActivity.RESULT_NONE;
        appChooserActivity.finishWithResult(true);
    }
}
