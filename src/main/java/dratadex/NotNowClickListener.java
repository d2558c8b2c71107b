/*
 * Logs a "not_now" analytics event that carries the rating currently chosen in the owning rating
 * view; it does nothing else.
 */
package dratadex;

import android.view.View;

import app.ui2.AnalyticsTracker;

public final class NotNowClickListener implements View.OnClickListener {

    public final RatingView owner;

    public NotNowClickListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "not_now", owner.rating);
    }
}
