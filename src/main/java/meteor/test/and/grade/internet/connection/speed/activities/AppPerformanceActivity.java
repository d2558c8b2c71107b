/*
 * Shows how the latest stored speed test rates against each app's requirements. A ViewPager holds
 * one card per valid app result from ConfigLoader. The selected page drives the download, upload
 * and ping gauges through updateCards. The result is read once in onCreate and shared with every
 * fragment and gauge. A MonsterController attached to the root layout shows tip dialogs; it is
 * bound on resume and unbound on pause. On API 21 and up, the enter transition waits for the
 * pager's first layout.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.AppPerformanceDrataDex;
import app.ui.AppPerformanceDrataDexDelayed;
import app.ui.BaseActivity;
import app.ui2.AnalyticsTracker;
import app.ui2.PerformanceColors;
import app.ui2.UiUtils;
import logging.ErrorLogger;
import callbacks.FragmentListener;
import callbacks.Reloadable;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import dratadex.MonsterController;
import dratadex.DrataDex;
import performance.rating.AppConfig;
import performance.rating.ConfigLoader;
import performance.rating.Requirement;
import results.AppResult;
import speedtest.ui.AppPerformanceFragment;
import performance.rating.Rating;
import performance.rating.RequirementSet;
import results.SpeedTestResult;

import java.util.ArrayList;

public class AppPerformanceActivity
    extends BaseActivity
    implements Reloadable, FragmentListener
{
    /**
     * onStop removes any pending hideRunnable from this handler so it cannot hide the monster
     * after the activity stops.
     */
    public final Handler handler = new Handler();

    public final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            monsterController.hide();
        }
    };

    /** Shows the app-performance tip; posted with a delay when the screen resumes. */
    public final Runnable delayedTask = () -> this.monsterController.setDialog(new AppPerformanceDrataDex(this));

    /**
     * Latest stored test, or null when none exists. updateCards returns early on null, and every
     * fragment receives this same reference.
     */
    public SpeedTestResult resultData;

    /**
     * In these three fields, -1 means no color has been applied yet, so the first updateCards call
     * sets the color directly and later calls animate to the new one. After that first call they
     * are never written again, so they only record that a first update happened.
     */
    public int lastDownloadColor = -1;

    public int lastUploadColor = -1;

    public int lastPingColor = -1;

    public ViewPager viewPager;

    /**
     * Raw list of AppResult entries, assigned from ConfigLoader.validResults in onCreate.
     */
    public ArrayList performanceList;

    public Circle downloadCircle, uploadCircle, pingCircle;

    public CircularTextView downloadText, uploadText, pingText;

    public MonsterController monsterController;

    public DrataDex scrollHelper;

    public ViewGroup rootLayout;

    /**
     * Builds a fresh AppPerformanceFragment for each page from performanceList. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page's fragment is resumed.
     */
    public final class PerformancePagerAdapter
        extends FragmentStatePagerAdapter
    {

        public PerformancePagerAdapter(FragmentManager fm)
        {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public final Fragment getItem(int position)
        {
            AppPerformanceFragment fragment = new AppPerformanceFragment();
            // Each fragment receives its app config, the shared result and its page index directly
            // through fields.
            fragment.appInfo = ((AppResult) performanceList.get(position)).data;
            fragment.result = resultData;
            fragment.position = position;
            return fragment;
        }

        @Override
        public final int getCount()
        {
            // performanceList is null until onCreate assigns it, so the adapter reports zero pages
            // before then.
            if (performanceList == null) {
                return 0;
            }
            else {
                return performanceList.size();
            }
        }
    }

    /**
     * Sets the three gauges for the config at position. Throws IndexOutOfBoundsException if
     * position is outside performanceList, and does nothing when resultData is null.
     */
    public final void updateCards(int position)
    {
        if (resultData == null) {
            return;
        }
        AppConfig config = ((AppResult) performanceList.get(position)).data;
        RequirementSet requirements = config.overallRequirements;

        // The AWESOME minimums are divided by 1000 to get the gauge targets. For example, a
        // minDownload of 25000 becomes 25.0. These thresholds, not the measured speeds, are passed
        // as the second value to setSpeedValue.
        float downloadMinimumValueKbits = ((float) requirements.requirementFor(Rating.AWESOME).minDownload) / 1000.0f;
        float uploadMinimumValueKbits = ((float) requirements.requirementFor(Rating.AWESOME).minUpload) / 1000.0f;
        float pingMaxMs = (float) requirements.requirementFor(Rating.POOR).maxLatency;
        float pingMinMs = (float) requirements.requirementFor(Rating.AWESOME).maxLatency;

        // The ping gauge spans the gap between the POOR and AWESOME latency limits. With limits of
        // 300 and 50, the max is 250 and the awesome mark is 50.
        pingCircle.setMaxValue(pingMaxMs - pingMinMs);
        pingCircle.setMaxAwesomePingValue(pingMinMs);

        // Each gauge is reset before the new values are applied, so switching pages starts from
        // the same state. Ping starts at 10000 rather than 0.
        downloadCircle.setValue(0.0f);
        uploadCircle.setValue(0.0f);
        pingCircle.setValue(10000.0f);

        float downloadValue = downloadMinimumValueKbits;
        float uploadValue = uploadMinimumValueKbits;

        Rating downloadPerformance = resultData == null ? null : requirements.ratingFor(resultData.downloadSpeed, Requirement.Metric.DOWNLOAD);
        Rating uploadPerformance = resultData == null ? null : requirements.ratingFor(resultData.uploadSpeed, Requirement.Metric.UPLOAD);
        Rating pingPerformance;
        if (resultData == null) {
            pingPerformance = null;
        }
        else if (resultData.latency > 0L) {
            pingPerformance = requirements.ratingFor(resultData.latency, Requirement.Metric.LATENCY);
        }
        else {
            pingPerformance = Rating.POOR;
        }

        int downloadColor = PerformanceColors.INSTANCE.getColorForPerformance(downloadPerformance);
        int uploadColor = PerformanceColors.INSTANCE.getColorForPerformance(uploadPerformance);
        int pingColor = PerformanceColors.INSTANCE.getColorForPerformance(pingPerformance);
        // When the result meets the rocket bar, all three ratings and colors become ROCKET,
        // whatever the per-metric ratings were.
        if (AppConfig.meetsRocket(resultData)) {
            downloadPerformance = Rating.ROCKET;
            uploadPerformance = Rating.ROCKET;
            pingPerformance = Rating.ROCKET;
            downloadColor = PerformanceColors.INSTANCE.getColorRocket();
            uploadColor = PerformanceColors.INSTANCE.getColorRocket();
            pingColor = PerformanceColors.INSTANCE.getColorRocket();
        }

        UiUtils.setSpeedValue(Application.getContext(), downloadCircle, downloadValue, resultData.downloadSpeed);
        //Only animate color after the first update
        if (lastDownloadColor == -1) {
            lastDownloadColor = downloadColor;
            downloadCircle.setColor(downloadColor);
        }
        else {
            downloadCircle.setColorChangeAnimationTime(300);
            downloadCircle.animateToColor(downloadColor);
        }
        downloadText.setPerformance(downloadPerformance);

        UiUtils.setSpeedValue(Application.getContext(), uploadCircle, uploadValue, resultData.uploadSpeed);
        //Only animate color after the first update
        if (lastUploadColor == -1) {
            lastUploadColor = uploadColor;
            uploadCircle.setColor(uploadColor);
        }
        else {
            uploadCircle.setColorChangeAnimationTime(300);
            uploadCircle.animateToColor(uploadColor);
        }
        uploadText.setPerformance(uploadPerformance);

        // Unlike the speed gauges, the ping gauge animates straight to the measured latency, with
        // no threshold argument.
        pingCircle.animateValue(resultData.latency);
        if (lastPingColor == -1) {
            lastPingColor = pingColor;
            pingCircle.setColor(pingColor);
        }
        else {
            pingCircle.setColorChangeAnimationTime(300);
            pingCircle.animateToColor(pingColor);
        }
        pingText.setPerformance(pingPerformance);

    }

    /**
     * Reached through Reloadable. It logs the monster click and replaces any current tip with the
     * general-info dialog.
     */
    @Override
    public final void reload()
    {
        AnalyticsTracker.INSTANCE.trackEvent("app_performance_activity", "clicked_monster", "show_general_info_dialog");
        monsterController.setDialog(new AppPerformanceDrataDex(this));
    }

    @Override
    public final void onFragmentReady(Fragment fragment)
    {
    }

    /**
     * After super's handling, the activity finishes only if the pager is still on the page it was
     * opened at (extra_item_nr, default 0). On API 21 and up it uses the reverse transition.
     */
    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        Intent intent = getIntent();
        int itemNr = intent != null ? intent.getIntExtra("extra_item_nr", 0) : 0;
        if (itemNr == viewPager.getCurrentItem()) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            }
            else {
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // The enter transition is postponed here and started in the first global-layout callback
        // below, once the pager has laid out.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(12);
            if (Build.VERSION.SDK_INT >= 21) {
                postponeEnterTransition();
            }
        }

        setContentView(R.layout.activity_app_performance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);

        downloadText = (CircularTextView) findViewById(R.id.ctvDownload);
        downloadCircle = (Circle) findViewById(R.id.cDownload);
        uploadText = (CircularTextView) findViewById(R.id.ctvUpload);
        uploadCircle = (Circle) findViewById(R.id.cUpload);
        pingText = (CircularTextView) findViewById(R.id.ctvPing);
        pingCircle = (Circle) findViewById(R.id.cPing);

        // Read synchronously in onCreate. A null result makes updateCards return early, leaving
        // the gauges unset.
        resultData = SpeedTestDatabase.getInstance(this).speedTestDao().getLatestTest();

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached while performanceList is still null, which means zero pages. It
        // is notified once the list is loaded further down.
        PerformancePagerAdapter pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // A bad position is logged instead of crashing, because updateCards throws
                // IndexOutOfBoundsException for positions outside the list.
                try {
                    if (performanceList == null || performanceList.isEmpty()) {
                        return;
                    }

                    String appName = ((AppResult) performanceList.get(position)).data.appName;
                    AnalyticsTracker.INSTANCE.trackEvent("app_performance_activity", "scrolled_to_view_performance", ((AppResult) performanceList.get(position)).data.appName, position);

                    updateCards(position);
                }
                catch (IndexOutOfBoundsException ignored) {
                    ErrorLogger.e(ignored);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Turning off clipToPadding and using a margin of minus twice the padding lets the
        // neighbouring cards show at both edges. For example, a 40px padding gives a -80px page
        // margin.
        viewPager.setClipToPadding(false);
        int padding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        viewPager.setPaddingRelative(padding, 0, padding, 0);
        viewPager.setPageMargin(-padding * 2);

        ConfigLoader component = Application.getComponent();
        // If ensureLoaded returns false, buildResults is called before validResults is read on the
        // next line.
        if (!component.ensureLoaded()) {
            component.buildResults();
        }

        performanceList = component.validResults;
        // Setting the offscreen limit to the list size keeps every card's fragment alive. An empty
        // list passes 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(performanceList.size());
        pagerAdapter.notifyDataSetChanged();

        int startItem = 0;
        Intent intent = getIntent();
        if (intent != null) {
            startItem = intent.getIntExtra("extra_item_nr", 0);
        }
        // The starting page comes from extra_item_nr. updateCards is also called directly for it,
        // guarded by a range check that updateCards itself lacks.
        viewPager.setCurrentItem(startItem);
        if (startItem >= 0 && startItem < performanceList.size()) {
            updateCards(startItem);
        }

        rootLayout = (ViewGroup) findViewById(R.id.activity_app_performance);
        // onResume checks rootLayout, not monsterController, before using the controller, so both
        // are set together here.
        monsterController = new MonsterController();
        monsterController.attach(rootLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener removes itself first so the postponed transition starts only
                    // once, on the first layout pass.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= 21) {
                        startPostponedEnterTransition();
                    }
                }
            });
        }
    }

    @Override
    public final boolean onSupportNavigateUp()
    {
        // Unlike the home item below, this up navigation finishes at once, without the page check
        // in onBackPressed.
        finish();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The toolbar home item goes through onBackPressed, so it gets the same page check and
            // exit transition.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Clears the owner and any shown dialog. onResume restores the owner and posts the delayed
        // tip again.
        if (monsterController != null) {
            monsterController.owner = null;
            monsterController.setDialog(null);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (rootLayout != null) {
            monsterController.owner = this;
            // Every resume sets the delayed tip, so it appears again each time the user returns to
            // this screen.
            monsterController.setDialog(new AppPerformanceDrataDexDelayed(this));
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        // The monster is dismissed only when its view exists and is currently visible.
        if (monsterController != null) {
            View monsterView = monsterController.monsterView;
            if (monsterView != null && monsterView.getVisibility() == View.VISIBLE) {
                monsterController.dismiss();
            }
        }
    }
}
