/*
 * Fills and shows the app chooser's message dialog when a dismissal is reported: it creates the
 * DrataDex helper if absent, sets a got-it button, shows the title and message text, and records
 * an analytics event.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import dratadex.DrataDex;
import app.ui2.AnalyticsTracker;
import callbacks.Dismissible;

public final class AppChooserDrataDex implements Dismissible {
    public final AppChooserActivity activity;

    public AppChooserDrataDex(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void dismiss() {
        AppChooserActivity appChooserActivity = this.activity;
        // Same lazy creation as AppChooserDialogListener; both use the activity's helper field, so
        // whichever runs first creates it.
        if (appChooserActivity.helper == null) {
            appChooserActivity.helper = new DrataDex(appChooserActivity.overlayController);
        }

        AppChooserActivity appChooserActivity2 = this.activity;
        String got_it = appChooserActivity2.getString(R.string.got_it);
        // The got-it button marks pref_monster_dialog_app_chooser, which AppChooserDialogListener
        // checks before scheduling again.
        appChooserActivity2.helper.setPrimaryButton(got_it, new AppChooserGotItClickListener());

        AppChooserActivity appChooserActivity3 = this.activity;
        String title = appChooserActivity3.getString(R.string.monster_dialog_appchooser_title);
        String message = appChooserActivity3.getString(R.string.monster_dialog_appchooser_message);
        appChooserActivity3.helper.showText(0, title, message);

        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.trackEvent("app_chooser_activity", "clicked_monster", "show_message_app_chooser");
    }
}
