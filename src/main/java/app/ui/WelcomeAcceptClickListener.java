/*
 * Handles the welcome screen's accept button by logging the tap and passing true to the
 * presenter's acceptTerms.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;
import welcome.WelcomePresenter;

public final class WelcomeAcceptClickListener implements android.view.View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeAcceptClickListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        // The listener is cleared first, so repeated taps cannot accept the terms twice.
        this.activity.goButton.setOnClickListener(null);
        WelcomePresenter presenter = this.activity.presenter;
        presenter.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
        presenter.acceptTerms(true);
    }
}
