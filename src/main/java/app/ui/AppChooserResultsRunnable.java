package app.ui;

import java.util.ArrayList;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import results.AppInfo;

/**
 * Adds a slot view for each installed app not already in the original list.
 */
public final class AppChooserResultsRunnable implements Runnable {
    public final AppChooserActivity activity;

    public AppChooserResultsRunnable(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void run() {
        AppChooserActivity appChooserActivity = this.activity;
        // Iterates over a copy, so adding slot views cannot change the list being walked.
        ArrayList<AppInfo> installedApps = new ArrayList(appChooserActivity.installedApps);
        Iterator iterator = installedApps.iterator();
        while (iterator.hasNext()) {
            AppInfo app = (AppInfo) iterator.next();
            if (!appChooserActivity.originalApps.contains(app)) {
                AppChooserActivity.addSlotView(appChooserActivity, app);
            }
        }
    }
}
