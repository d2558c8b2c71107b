/*
 * Handles the agreement screen's accept tap. It records the tap, reads any stored data-collection
 * choice, locks the button and shows progress, and marks the agreement as seen. It then queues an
 * AgreementSaveTask on the tracker's executor and logs how collection ended up. Finally it opens
 * MainActivity with a slide animation and finishes the agreement screen. All state is read through
 * the activity's presenter and MonsterPrefs.
 */
package app.ui;

import agreement.AgreementPresenter;
import agreement.AgreementSaveTask;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import app.ui2.UiUtils;
import ui.MonsterPrefs;

public final class AgreementAcceptClickListener implements android.view.View.OnClickListener {
    public final AgreementActivity activity;

    public AgreementAcceptClickListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        boolean hasAgreed;

        AgreementActivity agreementActivity = this.activity;
        AgreementPresenter presenter = agreementActivity.presenter;
        presenter.trackEvent("agreed");

        presenter.tracker.context.getClass();
        // A stored flag wins; with no key present the user is treated as agreeing, so a first-time
        // accept passes true to the save task.
        if (MonsterPrefs.getPrefs().contains("pref_has_user_agreed_to_collect_data")) {
            presenter.tracker.context.getClass();
            hasAgreed = MonsterPrefs.getPrefs().getBoolean("pref_has_user_agreed_to_collect_data", false);
        } else {
            hasAgreed = true;
        }

        AgreementActivity agreementView = (AgreementActivity) presenter.activity;
        // Clearing the listener before hiding the button means a second tap during saving does
        // nothing.
        agreementView.agreeButton.setOnClickListener(null);
        agreementView.agreeButton.setVisibility(android.view.View.GONE);
        agreementView.progressBar.setVisibility(android.view.View.VISIBLE);

        presenter.tracker.context.getClass();
        MonsterPrefs.getPrefs().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();

        AgreementSaveTask saveTask = new AgreementSaveTask(presenter.tracker, hasAgreed);
        presenter.tracker.executor.execute(saveTask);

        // Without a visit to settings the accept itself enables collection; after a visit, an
        // absent key logs kept enabled, a stored false logs disabled, and a stored true logs
        // nothing.
        if (!presenter.openedSettings) {
            presenter.trackEvent("data_collection_enabled_with_agreement");
        } else {
            presenter.tracker.context.getClass();
            if (!MonsterPrefs.getPrefs().contains("pref_has_user_agreed_to_collect_data")) {
                presenter.trackEvent("data_collection_kept_enabled_from_settings");
            } else {
                presenter.tracker.context.getClass();
                if (!MonsterPrefs.getPrefs().getBoolean("pref_has_user_agreed_to_collect_data", false)) {
                    presenter.trackEvent("data_collection_disabled_from_settings");
                }
            }
        }

        AgreementActivity agreementActivity2 = (AgreementActivity) presenter.activity;

        android.content.Intent intent = MainActivity.createIntent(agreementActivity2);
        java.util.Random rand = UiUtils.random;
        android.os.Bundle transitionBundle = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(agreementActivity2, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle();
        // The animation bundle slides the main screen in from the right while this one leaves to
        // the left; finish follows so back does not return here.
        androidx.core.content.ContextCompat.startActivity(agreementActivity2, intent, transitionBundle);

        ((AgreementActivity) presenter.activity).finish();
    }
}
