/*
 * Click handler for the add-more button on the speed test screen: it logs an analytics event, then
 * starts the app chooser activity for a result with request code 0, so the outcome returns to the
 * fragment's onActivityResult.
 */
package speedtest.ui;

import android.content.Intent;
import android.view.View;

import app.ui2.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public final class AddAppsClickListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public AddAppsClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
        Intent intent = new Intent(fragment.getContext(), AppChooserActivity.class);
        fragment.startActivityForResult(intent, 0);
    }
}
