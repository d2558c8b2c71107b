/*
 * Runs the app's main screen: four tabbed pages in a ViewPager2 that only the tabs can change, a
 * side drawer, and a floating helper driven by a MonsterController whose dialog content depends on
 * the active tab. Each child fragment registers itself through onFragmentReady, and the activity
 * then routes test events to them. update marks a test started, cancel marks it finished and
 * refreshes history and map statistics, and onResult deletes a result and refreshes both. Tab
 * changes and pause/resume send onShown and onHidden to the pages that listen. The static resumed
 * flag, the current and previous tab, and a Handler for delayed prompts are shared between these
 * paths.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.ui.BaseActivity;
import app.ui.MainCoverageDrataDex;
import app.ui.MainHistoryDrataDex;
import app.ui.MainMapDrataDex;
import app.ui.MainProDrataDex;
import app.ui.MainRateDialogRunnable;
import app.ui.NavigationItemListener;
import app.ui.ViewPagerPageChangeListener;

import app.ui2.AnalyticsTracker;
import app.ui2.PerformanceColors;
import app.ui2.TimeRange;
import app.ui2.UiUtils;

import app.device2.DeviceSdk;

import config.TabTitleConfigurator;

import app.map.LoadHeaderStatsAction;
import app.map.MapViewModel;

import app.storage.choice.SpeedTestDao;

import app.permissions.PermissionsManager;

import scopes.ViewModelScopes;

import coveragemap.CoverageMapFragment;

import adapters.MainPagerAdapter;

import tabs.TabItem;

import receivers.ConnectivityReceiver;

import dratadex.MonsterController;
import dratadex.DrataDex;
import dratadex.RatingView;

import results.SpeedTestResult;

import speedtest.AppsDrataDex;
import speedtest.ui.HistoryFragment;
import speedtest.ui.SpeedTestFragment;
import speedtest.StartTestDrataDex;

import ui.MapMarkerManager;
import ui.MonsterPrefs;
import ui.map.MapFragment;

import app.ui3.ScreenStateListener;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import callbacks.Cancellable;
import callbacks.FragmentListener;
import callbacks.HistoryCallback;
import callbacks.Reloadable;
import callbacks.ResultListener;
import callbacks.Resettable;
import callbacks.Startable;
import callbacks.Updatable;
import callbacks.VisibilityListener;

/**
 * Fragments and the helper call back into this activity through the implemented interfaces, so
 * each callback must tolerate fragments that have not registered yet; that is why most methods
 * check a fragment field for null first.
 */
public class MainActivity extends BaseActivity implements Reloadable, Startable, Updatable, Cancellable, FragmentListener, ResultListener, HistoryCallback, Resettable, VisibilityListener {
    /**
     * Set in onResume and cleared in onPause. It is static, so every instance shares it;
     * monsterRunnable reads it so that a delayed post cannot start a test while the screen is
     * paused.
     */
    public static boolean resumed = false;
    public MainPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public HistoryFragment historyFragment;
    public SpeedTestFragment speedTestFragment;
    public MapFragment mapFragment;
    public CoverageMapFragment coverageFragment;
    /**
     * Holds the selected tab's position, while previousTab holds the id of the last selected
     * TabItem; the items are built with ids equal to their positions 0 to 3, so both index the
     * same pages.
     */
    public int currentTab = 0;
    public int previousTab = 0;
    public ViewGroup rootView;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public boolean drawerEnabled = true;
    public MonsterController dialogManager;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity; cancel uses it for the delayed helper and rating posts.
     */
    public Handler handler = new Handler();
    public AtomicBoolean pending = new AtomicBoolean(false);
    public TestState testState = TestState.READY;
    public ConnectionState connectionState = ConnectionState.UNKNOWN;
    /**
     * Posted 4000 ms after a test finishes. Both conditions are checked again at run time because
     * the state can change during the delay: if the user has moved to the map tab, currentTab is 1
     * and nothing happens. update removes the post when a new test starts.
     */
    public Runnable monsterRunnable = new Runnable() {
        @Override
        public final void run() {
            if (MainActivity.resumed && MainActivity.this.currentTab == 0) {
                MainActivity.this.speedTestFragment.checkPrerequisitesAndStart();
            }
        }
    };
    public ConnectivityReceiver connectivityReceiver;
    public PermissionsManager locationHelper;
    public DeviceSdk analyticsHelper;
    public DrataDex infoDialogHelper;
    public RatingView unusedHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place before any view is
        // inflated.
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.rootView = (ViewGroup) findViewById(R.id.activity_main);
        PerformanceColors.INSTANCE.init(this);
        // Each id equals its position, and onTabSelected relies on that: it looks an id up by
        // position and then compares it with 0 to 3.
        final ArrayList<TabItem> tabItems = new ArrayList<>();
        tabItems.add(new TabItem(getString(R.string.speedtest), 0));
        tabItems.add(new TabItem(getString(R.string.map), 1));
        tabItems.add(new TabItem(getString(R.string.coverage), 2));
        tabItems.add(new TabItem(getString(R.string.history), 3));
        this.pagerAdapter = new MainPagerAdapter(this);
        this.toolbar = (Toolbar) findViewById(R.id.mainActivityToolbar);
        this.toolbar.setTitle(R.string.app_name);
        setSupportActionBar(this.toolbar);
        this.viewPager = (ViewPager2) findViewById(R.id.viewPager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With four pages, a limit of 3 keeps every page created, so each fragment can report
        // itself through onFragmentReady and keep its state while off screen.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.registerOnPageChangeCallback(new ViewPagerPageChangeListener(this));
        // Swiping is disabled, so pages change only through the tab strip, which keeps the tab
        // listener the single place where tab changes are handled.
        this.viewPager.setUserInputEnabled(false);
        AnalyticsTracker.INSTANCE.reportScreenView(this, "speedtest_fragment");
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Link the tabs to the pager and fill them from the adapter
        ViewPager2 pager = this.viewPager;
        new TabLayoutMediator(this.tabLayout, pager, new TabTitleConfigurator(tabItems, 2)).attach();
        // Moves the tab indicator to the pager's current item, which is the first page on a fresh
        // start.
        this.tabLayout.setScrollPosition(pager.getCurrentItem(), 0.0F, true, true);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        this.navigationView = (NavigationView) findViewById(R.id.navigationView);
        // A null tint list lets the menu icons show their own colours.
        this.navigationView.setItemIconTintList(null);
        this.navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // When the drawer opens, the helper collapses, but only if the info dialog helper
                // exists and its state is non-zero.
                if (MainActivity.this.dialogManager != null && MainActivity.this.infoDialogHelper != null && MainActivity.this.infoDialogHelper.state != 0) {
                    MainActivity.this.dialogManager.collapse();
                }
            }

            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Re-applies the swipe-menu preference on close, because the toolbar button below
                // unlocks the drawer in order to open it.
                MainActivity.this.setDrawerEnabled(MonsterPrefs.getInstance().isSwipeMenuEnabled());
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        setDrawerEnabled(MonsterPrefs.getInstance().isSwipeMenuEnabled());
        // With the indicator disabled, the toggle shows the custom menu icon and passes navigation
        // clicks to the click listener set below instead of toggling the drawer itself.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (MainActivity.this.drawerEnabled) {
                    MainActivity.this.drawerLayout.openDrawer(GravityCompat.START);
                    // Lock mode 0 is set here so that a drawer opened from the button can be
                    // closed by swiping even when the swipe menu preference is off; onDrawerClosed
                    // restores the preference.
                    MainActivity.this.drawerLayout.setDrawerLockMode(0);
                }
            }
        });
        this.dialogManager = new MonsterController();
        // The helper attaches to the activity's root view, so its bubble and dialogs overlay every
        // page.
        this.dialogManager.attach(this.rootView);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                Objects.toString(tab);
                MainActivity.this.dialogManager.closeBubble();
                MainActivity.this.currentTab = tab.getPosition();
                int which = ((TabItem) tabItems.get(MainActivity.this.currentTab)).id;
                // The previous page is told it is hidden before the new one is told it is shown.
                // Only the map and coverage pages answer (see getTabFragment), so switching
                // between speed test and history notifies neither.
                ScreenStateListener prevTab = MainActivity.this.getTabFragment(MainActivity.this.previousTab);
                if (prevTab != null) {
                    prevTab.onHidden();
                }
                ScreenStateListener currentTab = MainActivity.this.getTabFragment(which);
                if (currentTab != null) {
                    currentTab.onShown();
                }
                // The speed test page checks its prerequisites and starts again. Each other page
                // highlights the helper until the preference recording that page's dialog is true.
                if (which == 0) {
                    if (MainActivity.this.speedTestFragment != null) {
                        MainActivity.this.speedTestFragment.checkPrerequisitesAndStart();
                    }
                } else if (which == 1) {
                    if (!MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_dashboard")) {
                        MainActivity.this.dialogManager.highlight();
                    }
                } else if (which == 2) {
                    if (!MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_coverage")) {
                        MainActivity.this.dialogManager.highlight();
                    }
                } else if (which == 3 && !MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_history")) {
                    MainActivity.this.dialogManager.highlight();
                }
                MainActivity.this.previousTab = which;
                // Runs after the per-tab checks on every tab. If the pro dialog preference is
                // unset while all helper dialogs have been shown, the helper is highlighted again,
                // even on the speed test page.
                if (!MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_pro") && MonsterPrefs.getInstance().allMonsterDialogsShown()) {
                    MainActivity.this.dialogManager.highlight();
                }
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The receiver is created once here but registered only while the activity is resumed; see
        // onResume and onPause.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.analyticsHelper = new DeviceSdk();
        // The permissions helper takes the application context, so it does not hold a reference to
        // this activity.
        this.locationHelper = new PermissionsManager(getApplicationContext(), this.analyticsHelper);
    }

    /**
     * Builds an intent for this activity with four launch flags combined through chained addFlags
     * calls.
     */
    public static Intent createIntent(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, MainActivity.class);
        intent.addFlags(268435456).addFlags(32768).addFlags(67108864).addFlags(536870912);
        return intent;
    }

    @Override
    public final void reload() {
        // The pro dialog takes precedence: when its preference is unset and every other helper
        // dialog has been shown, it replaces any per-tab content and the method returns early.
        if (!MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_pro")) {
            AnalyticsTracker.INSTANCE.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog");
            if (MonsterPrefs.getInstance().allMonsterDialogsShown()) {
                this.dialogManager.setContent(new MainProDrataDex(this));
                return;
            }
        }
        if (this.currentTab == 0) {
            if (this.speedTestFragment != null) {
                SpeedTestFragment speedTestFragment = this.speedTestFragment;
                // The speed test page picks one of three dialogs. If the start button is visible,
                // it shows the start-test dialog. If the apps list is missing or not fully opaque,
                // it shows the general info dialog. Otherwise, with the list at alpha 1, it shows
                // the apps dialog.
                if (speedTestFragment.startButton.getVisibility() == 0) {
                    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog");
                    if (UiUtils.isFragmentActive(speedTestFragment)) {
                        MonsterController adController = speedTestFragment.adController;
                        if (adController != null) {
                            adController.setContent(new StartTestDrataDex(speedTestFragment));
                        }
                    }
                } else if (speedTestFragment.appsRecyclerView == null || speedTestFragment.appsRecyclerView.getAlpha() != 1.0f) {
                    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog");
                    // The info dialog builder is created lazily on the fragment and reused, so
                    // repeated taps only reset its primary button.
                    if (speedTestFragment.dialogBuilder == null) {
                        speedTestFragment.dialogBuilder = new DrataDex(speedTestFragment.adController);
                    }
                    speedTestFragment.dialogBuilder.setPrimaryButton(speedTestFragment.getString(R.string.got_it), null);
                } else {
                    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog");
                    if (UiUtils.isFragmentActive(speedTestFragment)) {
                        speedTestFragment.adController.setContent(new AppsDrataDex(speedTestFragment));
                    }
                }
            }
        } else if (this.currentTab == 1) {
            // The map, history and coverage pages show their info dialog only once their fragment
            // has registered; before that, a tap only skips the pro check.
            if (this.mapFragment != null) {
                AnalyticsTracker.INSTANCE.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog");
                this.dialogManager.setContent(new MainMapDrataDex(this));
            }
        } else if (this.currentTab == 3) {
            if (this.historyFragment != null) {
                AnalyticsTracker.INSTANCE.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog");
                this.dialogManager.setContent(new MainHistoryDrataDex(this));
            }
        } else if (this.currentTab == 2 && this.coverageFragment != null) {
            AnalyticsTracker.INSTANCE.trackEvent("coverage_fragment", "clicked_monster", "show_general_info_dialog");
            this.dialogManager.setContent(new MainCoverageDrataDex(this));
        }
    }

    @Override
    public final void start() {
        // Turning the helper off hides it now and persists the choice, and onResume reads that
        // choice to decide whether to show the helper.
        AnalyticsTracker.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_x");
        this.dialogManager.hide();
        MonsterPrefs.getInstance().setMonsterEnabled(false);
    }

    @Override
    public final void update() {
        // Marks a test as started. When the apps dialog preference is still unset, any pending
        // monsterRunnable is removed so that a queued auto-start does not fire during the new
        // test; when it is set, the post stays queued.
        this.testState = TestState.STARTED;
        if (!MonsterPrefs.getInstance().getBoolPref("pref_monster_dialog_apps") && this.handler != null && this.monsterRunnable != null) {
            this.handler.removeCallbacks(this.monsterRunnable);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3000 only re-reads the swipe-menu preference and applies it to the drawer lock.
        if (requestCode == 3000) {
            setDrawerEnabled(MonsterPrefs.getInstance().isSwipeMenuEnabled());
        } else if (requestCode == 4000 && resultCode == 1 && this.historyFragment != null) {
            this.historyFragment.loadHistory();
            MapViewModel statsViewModel = this.mapFragment.getStatsViewModel();
            // The statistics refresh launches LoadHeaderStatsAction in the view model's scope and
            // then calls refresh; cancel, onResult and the permission result repeat the same pair,
            // so a change to one should match the others.
            BuildersKt.launch(ViewModelScopes.of(statsViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHeaderStatsAction(statsViewModel, null));
            statsViewModel.refresh();
        }
    }

    @Override
    public final void cancel() {
        // Marks the test as finished, then refreshes the history list and the map statistics for
        // whichever of those fragments has registered.
        this.testState = TestState.FINISHED;
        if (this.historyFragment != null) {
            this.historyFragment.loadHistory();
        }
        if (this.mapFragment != null) {
            MapViewModel statsViewModel = this.mapFragment.getStatsViewModel();
            BuildersKt.launch(ViewModelScopes.of(statsViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHeaderStatsAction(statsViewModel, null));
            statsViewModel.refresh();
        }
        if (this.speedTestFragment != null) {
            // Schedules monsterRunnable so that the speed test page restarts after 4 seconds if
            // the activity is still resumed on tab 0.
            this.handler.postDelayed(this.monsterRunnable, 4000L);
        }
        // Ask for a rating after at least 5 tests over 3 days, at most once a week
        if (MonsterPrefs.getInstance().isMonsterEnabled() && !MonsterPrefs.getInstance().getPrefs().getBoolean("pref_monster_dialog_rated", false)) {
            // For example, with 6 stored tests, the first one 4 days old (at least 3 days) and the
            // last ask 8 days ago (at least 7), the rate dialog is posted after 500 ms; if the
            // last ask was 2 days ago, it is skipped. A first-test time of 0 counts as no data.
            // With no stored ask time, the default of 0 makes sinceSeen the current time, so a
            // first prompt is allowed.
            SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(this).speedTestDao();
            if (speedTestDao.getCount() >= 5) {
                long lastTime = speedTestDao.getFirstTestTime();
                long dayMillis = TimeRange.DAY.getLengthMillis();
                long current = System.currentTimeMillis();
                if (lastTime != 0 && current - lastTime >= 3 * dayMillis) {
                    long sinceSeen = current - MonsterPrefs.getInstance().getPrefs().getLong("pref_monster_dialog_rate_asked_time", 0L);
                    if (sinceSeen == 0 || sinceSeen >= 7 * dayMillis) {
                        this.handler.postDelayed(new MainRateDialogRunnable(this), 500L);
                    }
                }
            }
        }
    }

    @Override
    public final void onFragmentReady(Fragment fragment) {
        Objects.toString(fragment);
        // Null fragments are ignored. Only the first instance of each page type is kept, and later
        // instances are dropped. The history callback is set on the stored history fragment each
        // time one reports, which restores it after onPause cleared it.
        if (fragment != null) {
            if (fragment instanceof HistoryFragment) {
                if (this.historyFragment == null) {
                    this.historyFragment = (HistoryFragment) fragment;
                }
                this.historyFragment.callback = this;
            } else if (fragment instanceof MapFragment) {
                if (this.mapFragment == null) {
                    this.mapFragment = (MapFragment) fragment;
                }
            } else if (fragment instanceof SpeedTestFragment) {
                if (this.speedTestFragment == null) {
                    this.speedTestFragment = (SpeedTestFragment) fragment;
                }
            } else if (fragment instanceof CoverageMapFragment && this.coverageFragment == null) {
                this.coverageFragment = (CoverageMapFragment) fragment;
            }
        }
    }

    /**
     * Only positions 1 and 2 map to a listener; 0, 3 and anything else return null, so callers
     * must check for null before calling onShown or onHidden.
     */
    public final ScreenStateListener getTabFragment(int tab) {
        if (tab == 1) {
            return this.mapFragment;
        }
        if (tab == 2) {
            return this.coverageFragment;
        }
        return null;
    }

    @Override
    public final void onResult(SpeedTestResult result) {
        // Refreshes the map statistics, then removes the given result from the database and
        // reloads the history. The delete runs only when a history fragment is registered, and it
        // uses that fragment's context.
        if (this.mapFragment != null) {
            MapViewModel statsViewModel = this.mapFragment.getStatsViewModel();
            BuildersKt.launch(ViewModelScopes.of(statsViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHeaderStatsAction(statsViewModel, null));
            statsViewModel.refresh();
        }
        if (this.historyFragment != null) {
            SpeedTestDatabase.getInstance(this.historyFragment.getContext()).speedTestDao().delete(result);
            this.historyFragment.loadHistory();
        }
    }

    /** A tapped history row opens its details; result 1 from there reloads the history. */
    @Override
    public final void onResultSelected(SpeedTestResult result) {
        // The request code 4000 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, TestDetailsActivity.class).putExtra(TestDetailsActivity.EXTRA_RESULT_ID, result.id), 4000);
    }

    @Override
    public final void reset() {
        // Re-enables the info dialog's primary button, provided that dialog and its button exist.
        if (this.infoDialogHelper != null && this.infoDialogHelper.primaryButton != null) {
            this.infoDialogHelper.primaryButton.setEnabled(true);
        }
    }

    public final void onConnectionChanged(boolean connected) {
        // The state changes only when it is unknown or when it differs from the new reading. For
        // example, DISCONNECTED and then true gives CONNECTED, while CONNECTED and then true
        // leaves it unchanged.
        if (this.connectionState == ConnectionState.UNKNOWN || (connected && this.connectionState == ConnectionState.DISCONNECTED) || (!connected && this.connectionState == ConnectionState.CONNECTED)) {
            this.connectionState = connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Permission is read again through the helper rather than from grantResults, so the
            // outcome reflects the current permission state.
            boolean granted = this.locationHelper.hasLocationPermission();
            if (granted) {
                if (this.mapFragment != null) {
                    MapViewModel statsViewModel = this.mapFragment.getStatsViewModel();
                    BuildersKt.launch(ViewModelScopes.of(statsViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadHeaderStatsAction(statsViewModel, null));
                    statsViewModel.refresh();
                }
            } else {
                if (this.mapFragment != null) {
                    GoogleMap googleMap = this.mapFragment.getMapViewModel().map;
                    if (googleMap != null) {
                        // On denial, the map camera moves to the default location at zoom 12, but
                        // only if the map has loaded.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapMarkerManager.DEFAULT_LOCATION, 12.0f));
                    }
                }
                if (this.rootView != null) {
                    Snackbar.make(this.rootView, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).show();
                }
            }
            // The grant or denial is reported in a single event for both outcomes.
            AnalyticsTracker.INSTANCE.trackEvent("welcome_activity", granted ? "location_permission_granted" : "location_permission_denied");
        }
    }

    @Override
    public final void onPause() {
        // The flag is cleared first so that a queued monsterRunnable does nothing while the
        // activity is paused.
        resumed = false;
        if (this.connectivityReceiver != null) {
            // Unregistering pairs with the registration in onResume; the receiver is non-null from
            // onCreate onward.
            unregisterReceiver(this.connectivityReceiver);
        }
        if (this.dialogManager != null) {
            // Detaches the helper's listener and clears its content so that nothing calls back
            // into a paused activity; onResume attaches them again.
            this.dialogManager.listener = null;
            this.dialogManager.setContent(null);
        }
        if (this.historyFragment != null) {
            this.historyFragment.callback = null;
        }
        // The visible page is told it is hidden, matching the onShown call in onResume.
        ScreenStateListener fragment = getTabFragment(this.currentTab);
        if (fragment != null) {
            fragment.onHidden();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        final MonsterController dialogManager = this.dialogManager;
        // The saved preference decides whether the helper is visible, but the listener and startup
        // content are set in either case.
        if (MonsterPrefs.getInstance().isMonsterEnabled()) {
            dialogManager.show();
        } else {
            dialogManager.hide();
        }
        this.dialogManager.listener = this;
        this.dialogManager.setContent(new StartupDialogHandler(this));
        if (this.connectivityReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            // Registers for connectivity change broadcasts only while resumed; onPause
            // unregisters.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(this.connectivityReceiver, intentFilter);
        }
        ScreenStateListener currentTab = getTabFragment(this.currentTab);
        if (currentTab != null) {
            currentTab.onShown();
        }
        // The my-location layer is enabled only with location permission, and each map is checked
        // for null because it may not be ready yet.
        if (this.locationHelper.hasLocationPermission()) {
            if (this.coverageFragment != null && this.coverageFragment.map != null) {
                this.coverageFragment.map.setMyLocationEnabled(true);
            }
            if (this.mapFragment != null && this.mapFragment.getMapViewModel().map != null) {
                this.mapFragment.getMapViewModel().map.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate lets the toggle match the drawer state restored from the
        // saved instance.
        this.drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the configuration change keeps the toggle's icon in step with the new
        // configuration.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Gives the toggle the first chance to handle the home item; other items, and a null item,
        // fall through to the default handling.
        if (item != null && this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // Back closes the drawer while the navigation view is shown; otherwise the default back
        // behaviour runs.
        if (this.navigationView.isShown()) {
            this.drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    public final void setDrawerEnabled(boolean enabled) {
        // Enabled maps to lock mode 0 and disabled to lock mode 1; onCreate, onDrawerClosed and
        // code 3000 all apply the swipe-menu preference through here.
        if (enabled) {
            this.drawerLayout.setDrawerLockMode(0);
        } else {
            this.drawerLayout.setDrawerLockMode(1);
        }
    }

    /**
     * The shown code sets READY as the default, STARTED in update and FINISHED in cancel.
     */
    public enum TestState {
        READY,
        STARTED,
        FINISHED,
        RUNNING_PING,
        RUNNING_DOWNLOAD,
        RUNNING_UPLOAD
    }

    /**
     * Starts as UNKNOWN so that the first reading in onConnectionChanged always sets a state.
     */
    public enum ConnectionState {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED
    }
}
