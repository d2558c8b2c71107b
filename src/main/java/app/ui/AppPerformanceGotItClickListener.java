/*
 * Marks pref_monster_dialog_app_performance in MonsterPrefs when the app-performance dialog's
 * got-it button is tapped.
 */
package app.ui;

import ui.MonsterPrefs;

public final class AppPerformanceGotItClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View view) {
        MonsterPrefs.getInstance().getClass();
        MonsterPrefs.markPrefSet("pref_monster_dialog_app_performance");
    }
}
