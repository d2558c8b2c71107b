/*
 * Logs that the rating prompt was skipped when its not-now button is tapped; nothing else happens.
 */
package app.ui;

import app.ui2.AnalyticsTracker;

public final class RateSkippedClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View view) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.trackEvent("main_activity", "monster_dialog_rate_skipped", "rate_skipped");
    }
}
