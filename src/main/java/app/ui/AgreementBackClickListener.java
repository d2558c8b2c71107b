/*
 * Routes a click on the agreement screen's back control to the activity's own onBackPressed, so it
 * behaves like the system back action.
 */
package app.ui;

import androidx.activity.ComponentActivity;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public final class AgreementBackClickListener implements android.view.View.OnClickListener {
    public final AgreementActivity activity;

    public AgreementBackClickListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        ComponentActivity componentActivity = this.activity;
        int requestCode = AgreementActivity.defaultValue;
        componentActivity.onBackPressed();
    }
}
