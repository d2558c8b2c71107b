/*
 * Starts MainActivity under Robolectric on a fixed 360 by 640 dp screen and checks its tabs, its
 * pager, the toolbar's drawer button and the drawer menu. Each test builds a fresh activity
 * through start, which also drains the main looper so that posted work has run before any state is
 * read. Tab clicks and fake pager drags must keep the pager's page, the tab layout's selection
 * and, for clicks, the activity's currentTab field in step. The drawer test draws the window frame
 * by frame to advance the slide. The menu test reads the started intents from Robolectric's
 * shadow.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The main screen: its four tabs open by tab click and by a swipe of the pages (a drag the pager
 * is given; the app turns the user's own swipes off), and the toolbar icon opens the drawer once
 * the speed-test intro has played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything already posted to the main looper without moving its clock forward.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void eachTabOpensByClick() {
        MainActivity activity = start();
        assertEquals(4, activity.tabLayout.getTabCount());
        // The order 1, 2, 3, 0 makes every click change the tab and ends back on the first one,
        // which the swipe test shows is selected at start.
        for (int tab : new int[] {1, 2, 3, 0}) {
            activity.tabLayout.getTabAt(tab).view.performClick();
            // A tab click may post its page change, so the looper is drained before the three
            // positions are compared.
            ShadowLooper.idleMainLooper();
            assertEquals(tab, activity.viewPager.getCurrentItem());
            assertEquals(tab, activity.tabLayout.getSelectedTabPosition());
            assertEquals(tab, activity.currentTab);
        }
    }

    @Test
    public void aSwipeOpensTheNextTab() {
        MainActivity activity = start();
        // The pager only has a width because the Config qualifiers fix the screen and setup lays
        // it out; a zero width would make the fake drag move nothing.
        int width = activity.viewPager.getWidth();
        assertTrue(width > 0);
        for (int tab = 1; tab < 4; tab++) {
            assertTrue(activity.viewPager.beginFakeDrag());
            // This drags left by 60% of the width, more than half a page, so the release settles
            // on the next page; for a 720 px pager that is -432 px.
            activity.viewPager.fakeDragBy(-width * 0.6f);
            activity.viewPager.endFakeDrag();
            ShadowLooper.idleMainLooper();
            assertEquals(tab, activity.viewPager.getCurrentItem());
            assertEquals(tab, activity.tabLayout.getSelectedTabPosition());
        }
    }

    @Test
    public void theToolbarIconOpensTheDrawer() {
        MainActivity activity = start();
        // The speed-test tab holds navigation back while its intro plays (1.7 s, 2 s more before
        // the welcome tip was seen).
        assertFalse(activity.drawerEnabled);
        // Four seconds of looper time covers the 1.7 s intro plus the 2 s extra wait.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(activity.drawerEnabled);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The navigation icon is taken to be the toolbar's first ImageButton child.
        navigationButton(activity.findViewById(R.id.mainActivityToolbar)).performClick();
        // The drawer slides in as the screen is drawn, frame by frame.
        View screen = activity.getWindow().getDecorView();
        // An offscreen ARGB bitmap the size of the decor view is drawn into only so that animation
        // frames advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give 960 ms for the drawer to finish sliding.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }

        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = start();
        com.google.android.material.navigation.NavigationView drawer = activity.findViewById(R.id.navigationView);

        // performIdentifierAction runs the menu's item handling as a tap on that drawer entry
        // would.
        drawer.getMenu().performIdentifierAction(R.id.navSettings, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings must be started for a result with request code 3000.
        assertEquals(3000, settings.requestCode);

        drawer.getMenu().performIdentifierAction(R.id.navFeedback, 0);
        assertEquals(MessageMonsterActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first ImageButton among the toolbar's children, and fails the test if there is
     * none.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return child;
            }
        }
        throw new AssertionError("no navigation button in the toolbar");
    }
}
