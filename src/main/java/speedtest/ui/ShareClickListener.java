/*
 * Shares the current speed test result as a card. It logs the click, makes sure the result has a
 * name, and logs a share event for the rating. It then builds the share card in the activity's
 * placeholder layout and posts the share step.
 */
package speedtest.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.sharecard.ShareCardBuilder;
import app.storage.choice.SpeedTestDao;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.ResultItem;
import results.SpeedTestResult;

import org.json.JSONObject;

public final class ShareClickListener implements View.OnClickListener {
    public final SpeedTestFragment fragment;

    public ShareClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "clicked_share_speedtest");
        ResultItem resultItem = new ResultItem(fragment.testResult, false);
        String name = resultItem.result.name;
        // A missing or empty name is filled with the apps JSON, which is written both to the
        // database row and to the in-memory result; nothing is stored when the JSON is null or the
        // id is -1.
        if ((name == null) || name.isEmpty()) {
            JSONObject json = UiUtils.buildAppsJson(fragment.testResult);
            long id = fragment.testResult.id;
            if (json != null &&
                    (id != -1L)) {
                Context context = fragment.getContext();
                SpeedTestDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
                String str = json.toString();
                dao.updateName(str, id);
                SpeedTestResult result = fragment.testResult;
                result.name = str;
                resultItem.result = result;
            }
        }
        String event;
        // Each listed rating has its own event; any other value falls to the poor event.
        switch (resultItem.rating) {
            case ROCKET:
                event = "share_generalresult_rocketspeed";
                break;
            case AWESOME:
                event = "share_generalresult_awesome";
                break;
            case VERY_GOOD:
                event = "share_generalresult_verygood";
                break;
            case OK:
                event = "share_generalresult_ok";
                break;
            default:
                event = "share_generalresult_poor";
                break;
        }
        AnalyticsTracker.INSTANCE.trackEvent(event);
        Activity activity = fragment.getActivity();
        // With no activity the fragment is detached, and nothing is shared.
        if (activity != null) {
            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
            ViewGroup contentPlaceholder = rootView.findViewById(R.id.shareLayoutContentPlaceholder);
            ShareCardBuilder builder = new ShareCardBuilder(fragment.requireContext(), contentPlaceholder, resultItem);
            // shareCard is posted to the share layout's message queue, so it runs after this click
            // handler returns.
            builder.getShareLayout().post(builder::shareCard);
        }
    }
}
