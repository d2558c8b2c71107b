/*
 * Handles the check-usage button of the data usage dialog: it logs the click, marks the preference
 * when the checkbox is ticked, and then opens the system data usage settings screen.
 */
package speedtest.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import logging.ErrorLogger;
import app.ui2.AnalyticsTracker;
import ui.MonsterPrefs;

public final class DataUsageSettingsListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;
    public final CheckBox usageCheckBox;

    public DataUsageSettingsListener(SpeedTestFragment fragment, CheckBox usageCheckBox) {
        this.fragment = fragment;
        this.usageCheckBox = usageCheckBox;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
        if (usageCheckBox.isChecked()) {
            MonsterPrefs.getInstance().markPrefSet("pref_monster_dialog_data_usage");
        }
        Context context = fragment.getContext();
        try {
            // The screen is named by an explicit component in the system Settings app. If the
            // device lacks it, startActivity throws ActivityNotFoundException; that exception and
            // IllegalStateException are both logged rather than crashing the click.
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }
}
