/*
 * On a reported dismissal, fills the main screen's shared info dialog with the coverage-tab title,
 * message and a got-it button, then shows it.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import dratadex.DrataDex;
import callbacks.Dismissible;

public final class MainCoverageDrataDex implements Dismissible {
    public final MainActivity activity;

    public MainCoverageDrataDex(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void dismiss() {
        MainActivity mainActivity = this.activity;
        // The coverage, history, map and pro listeners create this helper the same way on the
        // dialogManager; whichever runs first builds it and the rest reuse it.
        if (mainActivity.infoDialogHelper == null) {
            mainActivity.infoDialogHelper = new DrataDex(mainActivity.dialogManager);
        }

        MainActivity mainActivity2 = this.activity;
        String got_it = mainActivity2.getString(R.string.got_it);
        // Replaces any primary button an earlier dialog left on the shared helper with one that
        // marks pref_monster_dialog_coverage.
        mainActivity2.infoDialogHelper.setPrimaryButton(got_it, new CoverageGotItClickListener());

        MainActivity mainActivity3 = this.activity;
        String title = mainActivity3.getString(R.string.monster_dialog_coveragetab_title);
        String message = mainActivity3.getString(R.string.monster_dialog_coveragetab_message);
        mainActivity3.infoDialogHelper.showText(0, title, message);
    }
}
