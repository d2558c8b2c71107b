/*
 * Runs after a startup dialog is dismissed and decides what the main activity shows or does next.
 * It creates the activity's DrataDex helper over its dialog manager if there is none yet, and acts
 * only when the helper's state is nonzero. If the welcome preference is unset, it wires a "got it"
 * button that records the preference and may start a test, then schedules the presentation text.
 * Otherwise, with tips enabled it restarts a finished test on the first tab, and with tips off it
 * may schedule the run-speed-test dialog while that preference is still unset.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;

import callbacks.Dismissible;

import ui.MonsterPrefs;

import dratadex.DrataDex;

import speedtest.ui.SpeedTestFragment;

public final class StartupDialogHandler implements Dismissible {
    public final MainActivity activity;

    public StartupDialogHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void dismiss() {
        MainActivity mainActivity = this.activity;
        // The helper is stored on the activity, so later dismissals and the delayed runnables
        // below reuse the same instance.
        if (mainActivity.infoDialogHelper == null) {
            mainActivity.infoDialogHelper = new DrataDex(mainActivity.dialogManager);
        }
        if (this.activity.infoDialogHelper.state != 0) {
            MonsterPrefs instance = MonsterPrefs.getInstance();
            instance.getClass();
            if (!MonsterPrefs.getBoolPref("pref_monster_dialog_welcome")) {
                this.activity.infoDialogHelper.setPrimaryButton(this.activity.getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MonsterPrefs instance = MonsterPrefs.getInstance();
                        instance.getClass();
                        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome");
                        MainActivity mainActivity = StartupDialogHandler.this.activity;
                        SpeedTestFragment speedTestFragment = mainActivity.speedTestFragment;
                        // The test starts only if the fragment exists and the first tab is showing
                        // at click time, not at dismissal time.
                        if (speedTestFragment != null && mainActivity.currentTab == 0) {
                            speedTestFragment.checkPrerequisitesAndStart();
                        }
                    }
                });
                // getAndSet(true) returns the previous flag and sets it, so only a dismissal that
                // finds the flag clear posts the presentation text; later ones return without
                // posting.
                if (!this.activity.pending.getAndSet(true)) {
                    this.activity.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            MainActivity mainActivity = StartupDialogHandler.this.activity;
                            mainActivity.infoDialogHelper.showText(0, mainActivity.getString(R.string.monster_dialog_title_presentation), StartupDialogHandler.this.activity.getString(R.string.monster_dialog_message_presentation));
                        }
                    }, 2000);
                    return;
                }
                return;
            }
            MonsterPrefs.getInstance().getClass();
            if (MonsterPrefs.areTipsEnabled()) {
                MainActivity mainActivity2 = this.activity;
                SpeedTestFragment speedTestFragment = mainActivity2.speedTestFragment;
                // Only a finished test is restarted; a ready or running test is left alone.
                if (speedTestFragment != null && mainActivity2.currentTab == 0 && mainActivity2.testState == MainActivity.TestState.FINISHED) {
                    speedTestFragment.checkPrerequisitesAndStart();
                    return;
                }
                return;
            }
            MonsterPrefs.getInstance().getClass();
            if (!MonsterPrefs.areTipsEnabled()) {
                MonsterPrefs instance2 = MonsterPrefs.getInstance();
                instance2.getClass();
                if (!MonsterPrefs.getBoolPref("pref_monster_dialog_run_speedtest")) {
                    this.activity.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            MainActivity mainActivity = StartupDialogHandler.this.activity;
                            // The state is checked when the 500 ms delay ends, so the dialog is
                            // skipped if a test has left READY in the meantime.
                            if (mainActivity.testState == MainActivity.TestState.READY) {
                                mainActivity.dialogManager.showRunSpeedTestDialog();
                            }
                        }
                    }, 500);
                }
            }
        }
    }
}
