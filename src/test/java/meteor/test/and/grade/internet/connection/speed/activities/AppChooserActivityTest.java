/*
 * Drives the app chooser screen under Robolectric with simulated touch drags, then checks what it
 * saves and where its button leads. The save test seeds the choice DAO with three choices at
 * positions 0 to 2. It then drags two grid cells into the empty slots appEmpty4 and appEmpty5,
 * drags slot appEmpty2 back onto the grid, presses back, and reads the stored positions. The
 * helpers build each drag from raw MotionEvents aimed at view centres. They advance Robolectric's
 * main looper by fixed times so that queued UI work and animations can run.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.storage.choice.ChoiceDao;
import app.storage.entity.AppChoice;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * The app chooser: apps dragged from the grid into free slots and one dragged out of its slot are
 * saved as the user's choice when leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChooserActivityTest {

    @Test
    public void draggedAppsAreSavedOnBack() throws Exception {
        // The DAO comes from the database singleton for the Robolectric application, so the rows
        // written here are the ones the activity reads on setup and writes on back.
        ChoiceDao choices = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).appChoiceDao();
        // The database is a process-wide singleton: start from the three default choices.
        choices.deleteAll();
        choices.insert(new AppChoice("Youtube", 0));
        choices.insert(new AppChoice("Chrome", 1));
        choices.insert(new AppChoice("Google Maps", 2));
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        // Robolectric's main looper only advances when told to; 50 ms lets queued layout and
        // loading work run before cells are looked up.
        idle(50);

        // If a name is not a grid cell, cell returns null and drag fails inside centre, so both
        // names must already be in the grid.
        drag(cell(chooser.appGrid, "Netflix"), chooser.findViewById(R.id.appEmpty4));
        drag(cell(chooser.appGrid, "Spotify"), chooser.findViewById(R.id.appEmpty5));
        // Dragging a filled slot onto the grid removes its app from the choice; the assertions
        // show that this slot holds the choice stored at position 1.
        drag(chooser.findViewById(R.id.appEmpty2), chooser.appGrid);
        // 300 ms of looper time lets the drops finish, after which the removed app must be back as
        // a grid cell.
        idle(300);
        assertNotNull(cell(chooser.appGrid, "Chrome"));

        // Back is sent straight to onKeyDown, and this is what makes the activity write the
        // choices and set its result.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Robolectric's shadow records the code given to setResult; this test expects 1.
        assertEquals(1, shadowOf(chooser).getResultCode());
        assertEquals(0, choices.findByName("Youtube").position);
        assertEquals(2, choices.findByName("Google Maps").position);
        // Dropped apps take the position of their slot: slot 4 gives position 3, and slot 5 gives
        // position 4.
        assertEquals(3, choices.findByName("Netflix").position);
        assertEquals(4, choices.findByName("Spotify").position);
        assertNull(choices.findByName("Chrome"));
    }

    @Test
    public void requestMoreAppsOpensFeedbackWithTheIdeaChosen() {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        chooser.findViewById(R.id.btRequestMoreApps).performClick();

        Intent next = shadowOf(chooser).getNextStartedActivity();
        MessageMonsterActivity feedback = Robolectric.buildActivity(MessageMonsterActivity.class, next).setup().get();
        assertTrue(((RadioButton) feedback.findViewById(R.id.rbIdea)).isChecked());
    }

    /**
     * Returns the first grid child whose tvName label reads name, or null if none does; a child
     * without that label would make getText throw.
     */
    private static View cell(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tvName);
            if (name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** A long press on the view, then a move to the target and release there. */
    private static void drag(View view, View target) throws InterruptedException {
        float[] from = centre(view);
        float[] to = centre(target);
        touch(view, MotionEvent.ACTION_DOWN, from);
        // The gesture waits 300 ms of wall time after the down event, and the looper is not
        // advanced until after the release.
        Thread.sleep(300);
        // A first move at the press point comes before the move to the target, and every event
        // goes to the dragged view.
        touch(view, MotionEvent.ACTION_MOVE, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        idle(50);
    }

    private static void touch(View view, int action, float[] at) {
        // Down time and event time are both 0, and the coordinates are passed exactly as centre
        // computed them; the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0L, 0L, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // This is the centre in screen coordinates: a view at (40, 100) that is 200 by 80 gives
        // (140, 140).
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
