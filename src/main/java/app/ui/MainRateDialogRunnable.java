/*
 * Turns the main screen's shared info dialog into a rating prompt. It builds a RatingView on the
 * dialog, adds not-now and rate buttons, shows the rating layout under a title, and stores the
 * time the prompt was shown. RateClickListener later reads the rating from the same RatingView.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import dratadex.DrataDex;
import dratadex.RatingView;
import ui.MonsterPrefs;

public final class MainRateDialogRunnable implements Runnable {
    public final MainActivity activity;

    public MainRateDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        DrataDex drataDex = mainActivity.infoDialogHelper;
        // Unlike the other dialog listeners, this one does not create the helper, so with none yet
        // nothing happens and no ask time is stored.
        if (drataDex != null) {
            mainActivity.unusedHelper = new RatingView(mainActivity, drataDex);

            DrataDex drataDex2 = mainActivity.infoDialogHelper;
            String notNowStr = mainActivity.getResources().getString(R.string.not_now);
            RateSkippedClickListener rateSkippedClickListener = new RateSkippedClickListener();
            // The secondary button is only set while the dialog's controller is shown
            if (drataDex2.host.shown) {
                drataDex2.setButton(drataDex2.secondaryButton, notNowStr, rateSkippedClickListener);
            }

            DrataDex drataDex3 = mainActivity.infoDialogHelper;
            String rateStr = mainActivity.getResources().getString(R.string.rate);
            RateClickListener rateClickListener = new RateClickListener(mainActivity);
            drataDex3.setPrimaryButton(rateStr, rateClickListener);

            android.view.View view = mainActivity.infoDialogHelper.primaryButton;
            if (view != null) {
                // Disabled right after being set, so the rate button starts out unclickable when
                // the prompt appears.
                view.setEnabled(false);
            }

            DrataDex drataDex4 = mainActivity.infoDialogHelper;
            String rateTitleStr = mainActivity.getString(R.string.monster_rate_title);
            String emptyMessageStr = "";
            RatingView ratingView = mainActivity.unusedHelper;
            android.view.View ratingLayout = ratingView.view;
            drataDex4.showExtension(rateTitleStr, emptyMessageStr, ratingLayout);

            MonsterPrefs instance = MonsterPrefs.getInstance();
            long askedTime = System.currentTimeMillis();
            instance.getClass();
            // The value is System.currentTimeMillis at show time, stored as a long under
            // pref_monster_dialog_rate_asked_time.
            MonsterPrefs.getPrefs().edit().putLong("pref_monster_dialog_rate_asked_time", askedTime).apply();
        }
    }
}
