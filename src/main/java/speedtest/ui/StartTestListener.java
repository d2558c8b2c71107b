/*
 * Start button handler that starts the test unless both the location and the phone state
 * permission are still needed; in that case it queues a permission dialog, but only while the
 * fragment is active.
 */
package speedtest.ui;

import android.view.View;

import app.ui2.UiUtils;

public final class StartTestListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public StartTestListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.needsLocationPermission()
                && fragment.needsPhoneStatePermission()) {
            if (UiUtils.isFragmentActive(fragment)) {
                fragment.adController.queueDialog(new PermissionDialogListener(fragment));
            }
        } else {
            fragment.startTest();
        }
    }
}
