/*
 * Lets the user turn the main screen's swipe-open menu on or off with one switch bound to a stored
 * preference.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

/**
 * General settings: whether the main screen's menu opens by swiping.
 */
public class SettingsGeneralActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        Toolbar toolbar = findViewById(R.id.toolbarSettingsGeneralActivity);
        toolbar.setTitle(R.string.general_settings);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just set the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        SwitchCompat swipeSwitch = findViewById(R.id.switchSwipeMenu);
        swipeSwitch.setChecked(MonsterPrefs.isSwipeMenuEnabled());
        // Each change is written at once under "pref_swipe_menu"; apply writes in the background,
        // so the screen does not wait on storage.
        swipeSwitch.setOnCheckedChangeListener((button, checked) ->
                MonsterPrefs.getPrefs().edit().putBoolean("pref_swipe_menu", checked).apply());
    }
}
