/*
 * Dismissible callback that prepares and shows a tips dialog through the fragment's shared
 * DrataDex, first giving it a got-it button and then showing the speed test title and message.
 */
package speedtest.ui;

import android.annotation.SuppressLint;
import android.view.View;

import app.ui2.AnalyticsTracker;
import callbacks.Dismissible;
import meteor.test.and.grade.internet.connection.speed.R;
import dratadex.MonsterController;
import dratadex.DrataDex;
import ui.MonsterPrefs;

// Shows the speed test monster dialog; its button turns the automatic tips off.
public final class MonsterTipsSetup implements Dismissible {
    public final SpeedTestFragment fragment;

    public MonsterTipsSetup(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        // Built once and stored on the fragment, so later dialog setups reuse the same
        // DrataDex.
        if (fragment.dialogBuilder == null) {
            fragment.dialogBuilder = new DrataDex(fragment.adController);
        }
        fragment.dialogBuilder.setPrimaryButton(fragment.getString(R.string.got_it), new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The button marks the speed test dialog preference and turns tips off before
                // logging. Only after that does it pick a continuation, so areTipsEnabled is read
                // after disableTips has run.
                MonsterPrefs.getInstance().markPrefSet("pref_monster_dialog_run_speedtest");
                MonsterPrefs.getInstance().disableTips();
                AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "monster_auto_tips_turned_off", "start_test_dialog");
                MonsterController controller = fragment.adController;
                // With no controller on the fragment, the continuation step is skipped.
                if (controller != null) {
                    if (MonsterPrefs.getInstance().areTipsEnabled()) {
                        controller.continueWithTips();
                    } else {
                        controller.continueWithoutTips();
                    }
                }
            }
        });

        fragment.dialogBuilder.showText(0, fragment.getString(R.string.monster_dialog_title_speedtest), fragment.getString(R.string.monster_dialog_message_speedtest));
    }
}
