/*
 * Click handler that resets the speed test on the fragment, with no analytics or other checks.
 */
package speedtest.ui;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public ReloadClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.resetTest();
    }
}
