/*
 * Reports an analytics screen view each time a pager settles on a page, naming the fragment for
 * the page index.
 */
package app.ui;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import app.ui2.AnalyticsTracker;

public final class ViewPagerPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final Activity activity;

    public ViewPagerPageChangeListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        // Positions 0 to 3 map to speed test, map and stats, coverage and history; any other index
        // reports nothing.
        if (position == 0) {
            tracker.reportScreenView(this.activity, "speedtest_fragment");
        } else if (position == 1) {
            tracker.reportScreenView(this.activity, "map_and_stats_fragment");
        } else if (position == 2) {
            tracker.reportScreenView(this.activity, "coverage_fragment");
        } else if (position == 3) {
            tracker.reportScreenView(this.activity, "history_fragment");
        }
    }
}
