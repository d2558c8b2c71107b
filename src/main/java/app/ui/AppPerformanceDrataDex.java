/*
 * Shows the app-performance message dialog when a dismissal is reported: it builds a DrataDex on
 * the activity's monsterController, gives it a got-it button and shows the title and message.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import dratadex.DrataDex;
import callbacks.Dismissible;

public final class AppPerformanceDrataDex implements Dismissible {
    public final AppPerformanceActivity activity;

    public AppPerformanceDrataDex(AppPerformanceActivity appPerformanceActivity) {
        this.activity = appPerformanceActivity;
    }

    @Override
    public final void dismiss() {
        AppPerformanceActivity appPerformanceActivity = this.activity;
        // Unlike the other dialog listeners, this one always builds a fresh helper, replacing any
        // earlier scrollHelper each time it runs.
        appPerformanceActivity.scrollHelper = new DrataDex(appPerformanceActivity.monsterController);

        AppPerformanceActivity appPerformanceActivity2 = this.activity;
        String got_it = appPerformanceActivity2.getString(R.string.got_it);
        // Tapping got it sets pref_monster_dialog_app_performance, which stops
        // AppPerformanceDrataDexDelayed from scheduling the dialog again.
        appPerformanceActivity2.scrollHelper.setPrimaryButton(got_it, new AppPerformanceGotItClickListener());

        AppPerformanceActivity appPerformanceActivity3 = this.activity;
        String title = appPerformanceActivity3.getString(R.string.monster_dialog_appperformance_title);
        String message = appPerformanceActivity3.getString(R.string.monster_dialog_appperformance_message);
        appPerformanceActivity3.scrollHelper.showText(0, title, message);
    }
}
