/*
 * Logs a request-more-apps event, then opens MessageMonsterActivity from the app chooser with an
 * extra marking the request.
 */
package app.ui;

import android.content.Intent;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import app.ui2.AnalyticsTracker;

public final class AppChooserMoreAppsClickListener implements android.view.View.OnClickListener {
    public final AppChooserActivity activity;

    public AppChooserMoreAppsClickListener(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        // The event is sent before the activity starts, so it is recorded even if the launch
        // throws.
        tracker.trackEvent("app_chooser_activity", "request_more_apps");
        AppChooserActivity appChooserActivity = this.activity;

        Intent intent = new Intent(appChooserActivity, MessageMonsterActivity.class);
        // The extra's key and value are the same string, so either a presence check or a value
        // comparison on it matches.
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
        appChooserActivity.startActivity(intent);
    }
}
