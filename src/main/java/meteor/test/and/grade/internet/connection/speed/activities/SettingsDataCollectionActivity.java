/*
 * Shows one switch for data collection consent, set from the intent's EXTRAS_GDPR_STATE. With
 * EXTRAS_FROM_GDPR_AGREEMENT true, the switch writes the consent preference directly in both
 * directions. Otherwise, turning it on opens a fixed agreement sheet whose agree button is handled
 * by AgreeButtonClickListener, and turning it off calls disableDataCollection on the service.
 * Every change, including one that only opens the sheet, sends an analytics event, and tapping the
 * title toggles the switch.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.AgreeButtonClickListener;
import app.ui.BaseActivity;
import app.ui.PrivacyPolicyClickListener;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;

import logging.ErrorLogger;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import koin.bridge.ServiceLocator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import ui.MonsterPrefs;

import datacollection.DataCollectionService;

public class SettingsDataCollectionActivity extends BaseActivity {
    public static final int ZERO_INDEX = 0;

    /**
     * Read from the intent in onCreate with default false, so an intent without the extra takes
     * the agreement-sheet path.
     */
    public boolean fromGdprAgreement = false;
    /**
     * Resolved through ServiceLocator when the activity object is constructed, before onCreate
     * runs.
     */
    public final MonsterPrefs preferences = ServiceLocator.get(MonsterPrefs.class);


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);

        fromGdprAgreement = getIntent().getBooleanExtra(
                "EXTRAS_FROM_GDPR_AGREEMENT", false);

        final boolean gdprState = getIntent().getBooleanExtra("EXTRAS_GDPR_STATE", false);

        final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar)
                findViewById(R.id.toolbarDataCollectionSettingsActivity);
        toolbar.setTitle(getString(R.string.data_collection_programme));
        setSupportActionBar(toolbar);
        // Add back button on toolbar
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        final SwitchCompat dataCollectionSwitch = (SwitchCompat) findViewById(R.id.swDataCollection);
        // Set before the listener is attached, so the starting state causes no write, no sheet and
        // no event.
        dataCollectionSwitch.setChecked(gdprState);

        dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (fromGdprAgreement) {
                        preferences.getPrefs().edit()
                                .putBoolean("pref_has_user_agreed_to_collect_data", true).apply();
                    }
                    else {
                        // Agreement sheet have to be shown
                        View view = LayoutInflater.from(SettingsDataCollectionActivity.this).
                                inflate(R.layout.activity_agreement, null);
                        // A new sheet is built on each switch-on; the inflated view gets no
                        // parent, and its dismiss button is hidden, which leaves agreeing as the
                        // only visible action.
                        final BottomSheetDialog dialog = new BottomSheetDialog(
                                SettingsDataCollectionActivity.this);
                        dialog.setContentView(view);

                        // Hide the "Dismiss" button
                        view.findViewById(R.id.dismissButton).setVisibility(View.GONE);

                        final TextView privacyPolicyText = (TextView)view.findViewById(
                                R.id.privacyPolicyText);
                        Linkify.addLinks(privacyPolicyText, Linkify.WEB_URLS);
                        privacyPolicyText.setText(UiUtils.fromHtml(
                                getResources().getString(R.string.gdpr_privacy_policy_text)));

                        privacyPolicyText.setOnClickListener(new PrivacyPolicyClickListener());

                        TextView descriptionAgreement = (TextView) view.findViewById(
                                R.id.descriptionAgreement);
                        descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());

                        // Turns each a element into a span, so fromHtml keeps the words but
                        // creates no link from them.
                        final String gdprText = getString(R.string.gdpr_content).
                                replace("<a", "<span").
                                replace("</a>", "</span>");
                        descriptionAgreement.setText(UiUtils.fromHtml(gdprText));
                        descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());

                        // Not cancelable and not draggable, so back presses, outside taps and
                        // swipes leave it open; the expanded state shows it in full at once.
                        dialog.setCancelable(false);
                        final BottomSheetBehavior behavior = dialog.getBehavior();
                        behavior.setDraggable(false);
                        // Become immediately viewable for user
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        View button = view.findViewById(R.id.buttonAgree);
                        button.setOnClickListener(new AgreeButtonClickListener(SettingsDataCollectionActivity.this,
                                dialog));

                        dialog.show();
                    }
                }
                else {
                    // Off from the agreement flow only records the refusal; off from settings asks
                    // the service to stop collecting and writes no preference here.
                    if (fromGdprAgreement) {
                        preferences.getPrefs().edit()
                                .putBoolean("pref_has_user_agreed_to_collect_data", false).apply();
                    }
                    else {
                        final Application application = Application.instance;
                        ServiceLocator.<DataCollectionService>get(DataCollectionService.class).disableDataCollection();
                    }
                }
                // Sent for every change, with value 2 for on and 0 for off, even when switching on
                // only opened the sheet.
                AnalyticsTracker.INSTANCE.trackEvent(
                        "settings_data_collection_activity",
                        "data_Collection", isChecked ? "enable" : "disable", isChecked ? 2 : 0);
            }
        });

        final TextView dataContributionTitle = (TextView) findViewById(R.id.tvDataContributionTitle);

        dataContributionTitle.setClickable(true);
        // ToggleSwitchClickListener calls toggle, which fires the change listener above just as a
        // direct tap does.
        dataContributionTitle.setOnClickListener(new ToggleSwitchClickListener(dataCollectionSwitch));
    }
}
