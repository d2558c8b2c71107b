/*
 * Adds to the chooser's grid each app from its app list that was not among the initially chosen
 * apps.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import choices.AppItem;

public final class AppChooserResultsRunnable implements Runnable {
    public final AppChooserActivity activity;

    public AppChooserResultsRunnable(AppChooserActivity appChooserActivity) {
        this.activity = appChooserActivity;
    }

    @Override
    public final void run() {
        AppChooserActivity appChooserActivity = this.activity;
        // Iterating a copy keeps the loop independent of any change addAppToGrid makes to the
        // activity's list; membership uses AppItem equality via contains.
        ArrayList<AppItem> installedApps = new ArrayList(appChooserActivity.apps);
        Iterator iterator = installedApps.iterator();
        while (iterator.hasNext()) {
            AppItem app = (AppItem) iterator.next();
            if (!appChooserActivity.initialChosenApps.contains(app)) {
                AppChooserActivity.addAppToGrid(appChooserActivity, app);
            }
        }
    }
}
