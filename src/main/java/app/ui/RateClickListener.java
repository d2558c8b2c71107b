/*
 * Handles the rate button of the main screen's rating prompt. It logs the tap, then reads the
 * RatingView the prompt stored on the activity. Any rating other than five opens
 * MessageMonsterActivity with that rating. Five keeps the dialog open and turns it into a
 * follow-up: the stars fade out, the title fades to a thanks text, and the buttons become yes and
 * not-now. The follow-up buttons use listeners that take the RatingView.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import app.ui2.AnalyticsTracker;
import dratadex.GotoPlayFadeListener;
import dratadex.DrataDex;
import dratadex.NotNowClickListener;
import dratadex.RateOnPlayClickListener;
import dratadex.RatingView;
import dratadex.TitleFadeListener;

public final class RateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.trackEvent("main_activity", "monster_dialog_rate", "rate");
        MainActivity mainActivity = this.activity;
        RatingView ratingView = mainActivity.unusedHelper;
        // Without a RatingView only the first event is sent; MainRateDialogRunnable sets this
        // field when it builds the prompt.
        if (ratingView != null) {
            int rating = ratingView.rating;
            tracker.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", Integer.valueOf(rating));
            RatingView ratingView2 = ratingView;
            int rating2 = ratingView2.rating;
            // Any value but exactly 5 goes to the message screen as the int extra RATING_VALUE;
            // for example, 3 starts it with RATING_VALUE 3.
            if (rating2 != 5) {
                Intent intent = new Intent(ratingView2.context, MessageMonsterActivity.class);
                intent.putExtra("RATING_VALUE", rating2);
                ratingView2.context.startActivity(intent);
            } else {
                DrataDex drataDex = ratingView2.dialog;
                drataDex.ignoreNextClick = true;
                View starsLayout = ratingView2.starsLayout;
                // The stars fade to transparent over 200 ms, and GotoPlayFadeListener receives the
                // animation's callbacks.
                ViewPropertyAnimator animator = starsLayout.animate();
                android.animation.Animator.AnimatorListener listener = new GotoPlayFadeListener(ratingView2);
                animator.setListener(listener);
                animator.alpha(0.0f);
                long duration = 200;
                animator.setDuration(duration);
                animator.start();

                RatingView ratingView3 = ratingView;
                DrataDex drataDex2 = ratingView3.dialog;
                Context context = ratingView3.context;
                int thanksId = R.string.thanks;
                String thanks = context.getString(thanksId);
                drataDex2.getClass();
                // The title changes only for a non-empty thanks string and an existing title view;
                // the new text is stored in title before the 200 ms fade, and TitleFadeListener
                // receives the fade's callbacks.
                if (thanks != null && !thanks.isEmpty()) {
                    View titleView = drataDex2.titleView;
                    if (titleView != null) {
                        drataDex2.title = thanks;
                        ViewPropertyAnimator titleAnimator = titleView.animate();
                        android.animation.Animator.AnimatorListener titleListener = new TitleFadeListener(drataDex2);
                        titleAnimator.setListener(titleListener);
                        titleAnimator.alpha(0.0f);
                        long titleDuration = 200;
                        titleAnimator.setDuration(titleDuration);
                        titleAnimator.start();
                    }
                }

                RatingView ratingView4 = ratingView;
                DrataDex drataDex3 = ratingView4.dialog;
                Context context2 = ratingView4.context;
                int yesId = R.string.yes;
                String yes = context2.getString(yesId);
                RateOnPlayClickListener rateOnPlayListener = new RateOnPlayClickListener(ratingView4);
                // The primary button is replaced with yes, wired to RateOnPlayClickListener, so
                // the same button no longer runs this listener.
                drataDex3.setPrimaryButton(yes, rateOnPlayListener);

                RatingView ratingView5 = ratingView;
                DrataDex drataDex4 = ratingView5.dialog;
                Context context3 = ratingView5.context;
                int notNowId = R.string.not_now;
                String notNow = context3.getString(notNowId);
                NotNowClickListener notNowListener = new NotNowClickListener(ratingView5);
                // As in MainRateDialogRunnable, the not-now secondary button is only set while the
                // dialog's host is shown.
                if (drataDex4.host.shown) {
                    drataDex4.setButton(drataDex4.secondaryButton, notNow, notNowListener);
                }
            }
        }
    }
}
