/*
 * Holds the agreement screen so a link span's click listener can reach it; only the activity
 * reference is stored.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import app.ui2.LinkSpan;

public final class AgreementStatusListener implements LinkSpan.LinkClickListener {
    public final AgreementActivity activity;

    public AgreementStatusListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }
}
