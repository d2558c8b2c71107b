/*
 * When a dismissal is reported, makes sure the app chooser has its DrataDex helper, then posts the
 * activity's showDialogRunnable two seconds later unless the app-chooser flag in MonsterPrefs is
 * already set.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import callbacks.Dismissible;
import dratadex.DrataDex;
import ui.MonsterPrefs;

public final class AppChooserDialogListener implements Dismissible {
    public final AppChooserActivity activity;

    public AppChooserDialogListener(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void dismiss() {
        AppChooserActivity appChooserActivity = this.activity;
        if (appChooserActivity.helper == null) {
            appChooserActivity.helper = new DrataDex(appChooserActivity.overlayController);
        }

        MonsterPrefs.getInstance().getClass();
        // AppChooserGotItClickListener sets this flag, so once the user taps got it the delayed
        // runnable is never posted again.
        if (MonsterPrefs.getBoolPref("pref_monster_dialog_app_chooser")) {
            return;
        }

        AppChooserActivity appChooserActivity2 = this.activity;
        appChooserActivity2.handler.postDelayed(appChooserActivity2.showDialogRunnable, 2000L);
    }
}
