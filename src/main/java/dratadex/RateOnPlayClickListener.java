/*
 * Opens the Play Store listing of the running app from the rating view and records the choice in
 * analytics.
 */
package dratadex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.ui2.AnalyticsTracker;
import ui.MonsterPrefs;

public final class RateOnPlayClickListener implements View.OnClickListener {

    public final RatingView owner;

    public RateOnPlayClickListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "go_to_google_play", owner.rating);

        Context context = owner.context;
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            AnalyticsTracker.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate", "user_has_rated", owner.rating);
            // Sets only after the store intent launches; when no app handles it, a toast is shown
            // instead and the flag stays unset.
            MonsterPrefs.getInstance().getPrefs().edit().putBoolean("pref_monster_dialog_rated", true).apply();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
