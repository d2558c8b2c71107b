/*
 * Handles a tap on one rating star: if it changes the stored rating, it saves the new value, logs
 * it, and redraws every star as filled or empty.
 */
package app.ui;

import android.widget.ImageButton;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import app.ui2.AnalyticsTracker;

public final class MessageRateClickListener implements android.view.View.OnClickListener {
    public final MessageMonsterActivity activity;
    public final int rating;

    public MessageRateClickListener(MessageMonsterActivity messageMonsterActivity, int i) {
        this.activity = messageMonsterActivity;
        this.rating = i;
    }

    @Override
    public final void onClick(android.view.View view) {
        MessageMonsterActivity messageMonsterActivity = this.activity;
        int currentRating = messageMonsterActivity.ratingValue;
        // Tapping the already-selected star does nothing, so no duplicate analytics event is sent.
        if (currentRating != this.rating) {
            messageMonsterActivity.ratingValue = this.rating;

            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            tracker.trackEvent("message_monster_activity", "monster_message_rate_value_changed", "rate", Integer.valueOf(this.rating));

            for (int index = 0; index < messageMonsterActivity.ratingStars.length; index++) {
                ImageButton starButton = messageMonsterActivity.ratingStars[index];

                int starDrawable;
                // Stars below the rating fill and the rest stay empty: on a five-star row with
                // rating 3, indices 0 to 2 fill and 3 and 4 stay empty.
                if (index >= this.rating) {
                    starDrawable = R.drawable.star_empty;
                } else {
                    starDrawable = R.drawable.star_fill;
                }

                starButton.setImageResource(starDrawable);
            }
        }
    }
}
