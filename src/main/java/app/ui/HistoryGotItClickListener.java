/*
 * Marks pref_monster_dialog_history in MonsterPrefs when the got-it button set by
 * MainHistoryDrataDex is tapped.
 */
package app.ui;

import ui.MonsterPrefs;

public final class HistoryGotItClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View view) {
        MonsterPrefs.getInstance().getClass();
        MonsterPrefs.markPrefSet("pref_monster_dialog_history");
    }
}
