/*
 * On a reported dismissal, posts the activity's delayedTask to its handler after 2000 ms, unless
 * pref_monster_dialog_app_performance is already set.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import callbacks.Dismissible;
import ui.MonsterPrefs;

public final class AppPerformanceDrataDexDelayed implements Dismissible {
    public final AppPerformanceActivity activity;

    public AppPerformanceDrataDexDelayed(AppPerformanceActivity appPerformanceActivity) {
        this.activity = appPerformanceActivity;
    }

    @Override
    public final void dismiss() {
        MonsterPrefs.getInstance().getClass();
        // The flag is set by AppPerformanceGotItClickListener, so after one acknowledgement
        // nothing is posted.
        if (MonsterPrefs.getBoolPref("pref_monster_dialog_app_performance")) {
            return;
        }

        AppPerformanceActivity appPerformanceActivity = this.activity;
        appPerformanceActivity.handler.postDelayed(
            appPerformanceActivity.delayedTask, (long) 2000);
    }
}
