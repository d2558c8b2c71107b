/*
 * Sends a tap on the test details screen's back control to the activity's onBackPressed, matching
 * the system back action.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public final class TestDetailsBackClickListener implements android.view.View.OnClickListener {
    public final TestDetailsActivity activity;

    public TestDetailsBackClickListener(TestDetailsActivity testDetailsActivity) {
        this.activity = testDetailsActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        this.activity.onBackPressed();
    }
}
