/*
 * Clicks two controls on a settings screen built by Robolectric and checks the effects. The helper
 * row writes a flag that MonsterPrefs reads back. Taps on the version line show the device id
 * view.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

/**
 * The settings screen: the helper switch and the version line's hidden device id.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void helperSwitchTurnsTheHelperOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The flag reads true on a fresh run, before any click.
        assertTrue(MonsterPrefs.isMonsterEnabled());

        settings.findViewById(R.id.tvMonsterVisibility).performClick();

        assertFalse(MonsterPrefs.isMonsterEnabled());
    }

    @Test
    public void twelveTapsOnTheVersionRevealTheDeviceId() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View version = settings.findViewById(R.id.tvMeteorVersion);
        View deviceId = settings.findViewById(R.id.tvDeviceIdTime);

        // Eleven taps leave the id hidden and the twelfth shows it, so the threshold is exactly
        // twelve taps.
        for (int i = 0; i < 11; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, deviceId.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, deviceId.getVisibility());
    }
}
