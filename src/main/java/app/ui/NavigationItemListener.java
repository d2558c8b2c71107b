/*
 * Handles navigation drawer selections on the main screen: it closes the drawer, then opens
 * settings for a result or the feedback screen, and reports any other item as unhandled.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** Settings come back with request code 3000, so the main screen re-reads the swipe setting. */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        // Runs for every item, so the drawer closes even when the item is not handled.
        activity.drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.navSettings) {
            activity.startActivityForResult(new android.content.Intent(activity, SettingsActivity.class), 3000);
            return true;
        }
        if (id == R.id.navFeedback) {
            activity.startActivity(new android.content.Intent(activity, MessageMonsterActivity.class));
            return true;
        }
        // Returning false tells NavigationView the item was not handled, so it is not shown as
        // selected.
        return false;
    }
}
