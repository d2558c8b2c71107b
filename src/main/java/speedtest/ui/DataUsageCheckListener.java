/*
 * Handles the got-it button of the data usage dialog: the click is always logged, but the
 * preference is marked as set only when the checkbox is ticked at click time.
 */
package speedtest.ui;

import android.view.View;
import android.widget.CheckBox;

import app.ui2.AnalyticsTracker;
import ui.MonsterPrefs;

public final class DataUsageCheckListener implements View.OnClickListener {
    public final CheckBox checkBox;

    public DataUsageCheckListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it");
        if (checkBox.isChecked()) {
            MonsterPrefs.getInstance().markPrefSet("pref_monster_dialog_data_usage");
        }
    }
}
