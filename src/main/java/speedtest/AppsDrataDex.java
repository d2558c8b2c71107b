/*
 * Shows the app-performance helper tip when dismiss() is called. It reuses the fragment's DrataDex
 * builder, creating it on first use, and points the primary button at marking the apps-tip
 * preference. Then it shows the tip anchored above.
 */
package speedtest;

import callbacks.Dismissible;
import dratadex.DrataDex;
import meteor.test.and.grade.internet.connection.speed.R;
import speedtest.ui.SpeedTestFragment;
import ui.MonsterPrefs;

/**
 * The helper's tip on the result card's app list; shown until its "got it" is pressed.
 */
public final class AppsDrataDex implements Dismissible {
    private final SpeedTestFragment fragment;

    public AppsDrataDex(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        // The builder lives on the fragment and StartTestDrataDex shares it, so it is only created
        // if neither has made it yet.
        if (fragment.dialogBuilder == null) {
            fragment.dialogBuilder = new DrataDex(fragment.adController);
        }
        // Pressing the button only records the preference through MonsterPrefs and starts nothing.
        fragment.dialogBuilder.setPrimaryButton(fragment.getString(R.string.got_it),
                v -> MonsterPrefs.markPrefSet("pref_monster_dialog_apps"));
        fragment.dialogBuilder.showText(DrataDex.ANCHOR_MODE_ABOVE,
                fragment.getString(R.string.monster_dialog_app_performance_title),
                fragment.getString(R.string.monster_dialog_app_performance_message));
    }
}
