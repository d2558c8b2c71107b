/*
 * Marks pref_monster_dialog_dashboard, not a map-named key, when the got-it button set by
 * MainMapDrataDex is tapped.
 */
package app.ui;

import ui.MonsterPrefs;

public final class MapGotItClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(android.view.View view) {
        MonsterPrefs.getInstance().getClass();
        MonsterPrefs.markPrefSet("pref_monster_dialog_dashboard");
    }
}
