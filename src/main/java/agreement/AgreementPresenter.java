/*
 * Sends the agreement screen's analytics to AnalyticsTracker under one category. It also reads
 * once, at construction, whether the user had agreed to data collection.
 */
package agreement;

import android.app.Activity;

import app.ui2.AnalyticsTracker;
import ui.MonsterPrefs;

/**
 * Agreement screen logic: its analytics and the data-collection state it started with.
 */
public final class AgreementPresenter {
    private static final String CATEGORY = "agreement_activity";

    public final Activity activity;
    public final AgreementView view;
    public final AgreementRepository tracker;
    public final AnalyticsTracker analytics;
    public final boolean dataCollectionEnabled;
    public boolean openedSettings;

    public AgreementPresenter(AgreementView view, AgreementRepository repository, AnalyticsTracker analytics) {
        this.view = view;
        // The view must also be an Activity; any other AgreementView throws ClassCastException
        // here.
        this.activity = (Activity) view;
        this.tracker = repository;
        this.analytics = analytics;
        // Read once, so a later change of the preference is not reflected in this field.
        this.dataCollectionEnabled = MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data");
    }

    public void trackScreen(String screen) {
        analytics.reportScreenView(activity, screen);
    }

    public void trackEvent(String action) {
        analytics.trackEvent(CATEGORY, action);
    }

    public void trackAction(String action) {
        // Unlike trackEvent, the given text goes in as the third argument, with "action" fixed as
        // the second.
        analytics.trackEvent(CATEGORY, "action", action);
    }
}
