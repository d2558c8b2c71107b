/*
 * Shows the pre-test helper tip when dismiss() is called. It creates the fragment's shared
 * DrataDex builder on first use and wires its primary button to start the speed test. Then it
 * shows the explanation anchored below.
 */
package speedtest;

import callbacks.Dismissible;
import dratadex.DrataDex;
import meteor.test.and.grade.internet.connection.speed.R;
import speedtest.ui.SpeedTestFragment;

/**
 * The helper's tip on the speed-test tab before a test: explains the test and starts one.
 */
public final class StartTestDrataDex implements Dismissible {
    private final SpeedTestFragment fragment;

    public StartTestDrataDex(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        if (fragment.dialogBuilder == null) {
            fragment.dialogBuilder = new DrataDex(fragment.adController);
        }
        // Pressing the button calls the fragment's startTest(), so this tip can begin a run.
        fragment.dialogBuilder.setPrimaryButton(fragment.getString(R.string.speed_test_dialog_button_text),
                v -> fragment.startTest());
        fragment.dialogBuilder.showText(DrataDex.ANCHOR_MODE_BELOW,
                fragment.getString(R.string.monster_dialog_title_speedtest),
                fragment.getString(R.string.monster_dialog_message_speedtest));
    }
}
