/*
 * On a reported dismissal, fills the main screen's shared info dialog with the pro title, message
 * and a got-it button, then shows it.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import dratadex.DrataDex;
import callbacks.Dismissible;

public final class MainProDrataDex implements Dismissible {
    public final MainActivity activity;

    public MainProDrataDex(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void dismiss() {
        MainActivity mainActivity = this.activity;
        // Created here only if no other main-screen dialog listener has built the shared helper
        // yet.
        if (mainActivity.infoDialogHelper == null) {
            mainActivity.infoDialogHelper = new DrataDex(mainActivity.dialogManager);
        }

        MainActivity mainActivity2 = this.activity;
        String got_it = mainActivity2.getString(R.string.got_it);
        // The new got-it button marks pref_monster_dialog_pro, replacing whatever button the
        // shared helper held.
        mainActivity2.infoDialogHelper.setPrimaryButton(got_it, new ProGotItClickListener());

        MainActivity mainActivity3 = this.activity;
        String title = mainActivity3.getString(R.string.monster_dialog_pro_title);
        String message = mainActivity3.getString(R.string.monster_dialog_pro_message);
        mainActivity3.infoDialogHelper.showText(0, title, message);
    }
}
