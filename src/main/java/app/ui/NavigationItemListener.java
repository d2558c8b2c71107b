package app.ui;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Navigation item listener holding the main activity.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
