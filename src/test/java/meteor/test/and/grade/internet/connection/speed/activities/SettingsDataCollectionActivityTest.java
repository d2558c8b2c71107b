/*
 * Opens the data-collection settings with its two intent extras and checks how the consent switch
 * reaches the stored preference. When started from settings with consent off, turning the switch
 * on stores nothing until the agreement bottom sheet's agree button is clicked, which also closes
 * the sheet. When started from the agreement, the switch writes the preference at once, even when
 * turned off.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

/**
 * Data-collection consent in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataCollectionActivityTest {

    @Test
    public void consentFromSettingsNeedsTheAgreementSheet() {
        // EXTRAS_FROM_GDPR_AGREEMENT set to false selects the path taken when settings open this
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDataCollectionActivity.class)
                .putExtra("EXTRAS_FROM_GDPR_AGREEMENT", false)
                .putExtra("EXTRAS_GDPR_STATE", false);
        SettingsDataCollectionActivity activity =
                Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();
        SwitchCompat consent = activity.findViewById(R.id.swDataCollection);

        consent.setChecked(true);
        ShadowLooper.idleMainLooper();
        // Turning the switch on only opens the sheet, and the preference is still false after the
        // looper runs.
        assertFalse(MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data"));

        // ShadowDialog returns the last dialog shown, which must be the agreement sheet.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View agree = sheet.findViewById(R.id.buttonAgree);
        agree.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void fromTheAgreementTheSwitchOnlyWritesItsPreference() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDataCollectionActivity.class)
                .putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true)
                .putExtra("EXTRAS_GDPR_STATE", true);
        SettingsDataCollectionActivity activity =
                Robolectric.buildActivity(SettingsDataCollectionActivity.class, intent).setup().get();

        ((SwitchCompat) activity.findViewById(R.id.swDataCollection)).setChecked(false);

        // contains shows the key was actually written, not just read back as its default of false.
        assertTrue(MonsterPrefs.getPrefs().contains("pref_has_user_agreed_to_collect_data"));
        assertFalse(MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data"));
    }
}
