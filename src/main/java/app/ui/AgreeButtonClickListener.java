package app.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import datacollection.DataCollectionService;
import koin.bridge.ServiceLocator;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import ui.MonsterPrefs;

/**
 * Agree button of the agreement sheet in the data-collection settings: stores the consent, starts
 * data collection and closes the sheet.
 */
public final class AgreeButtonClickListener implements View.OnClickListener {
    public final SettingsDataCollectionActivity activity;
    public final BottomSheetDialog dialog;

    public AgreeButtonClickListener(SettingsDataCollectionActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // apply() writes in the background but sets the in-memory value at once, so later reads
        // see the consent.
        MonsterPrefs.getPrefs().edit().putBoolean("pref_has_user_agreed_to_collect_data", true).apply();
        // Data collection starts only after the consent is stored.
        ServiceLocator.<DataCollectionService>get(DataCollectionService.class).start();
        // The sheet closes last, after consent and start.
        dialog.dismiss();
    }
}
