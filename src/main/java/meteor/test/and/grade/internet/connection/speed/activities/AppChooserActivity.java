/*
 * Lets the user pick up to six apps by dragging tiles between a four-column grid of choosable apps
 * and six fixed slots, then stores the picks and returns a result code. onCreate reads the app
 * list and the earlier picks from the ConfigLoader, fills the six AppSlot wrappers and the
 * parallel chosenSlots array, and sets up a hidden overlay slot (dragSlot) that follows the finger
 * during a drag. Every AppSlot installs the same touch handler: the first move more than 250 ms
 * after a press starts a drag, later moves pick the slot under the finger, and release either
 * drops into a free slot or animates the overlay back. The drag flag, touch coordinates and slot
 * indexes live on the activity, so all slots share a single drag state. Back and Up call
 * finishWithResult, which rewrites the stored choices from chosenSlots before finishing.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import animation.MoveAnimator;

import app.storage.choice.ChoiceDao;

import app.ui.AppChooserDialogListener;
import app.ui.AppChooserDrataDex;
import app.ui.AppChooserMoreAppsClickListener;
import app.ui.AppChooserResultsRunnable;
import app.ui.AppChooserTestClickListener;
import app.ui.BaseActivity;
import app.ui.DragTouchListener;

import app.ui2.AnalyticsTracker;
import app.ui2.ResourceIdCache;
import app.ui2.UiUtils;

import callbacks.Reloadable;

import app.storage.entity.AppChoice;
import choices.AppItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import dratadex.MonsterController;
import dratadex.DrataDex;

import performance.rating.AppConfig;
import performance.rating.ConfigLoader;

/**
 * Acts as the Reloadable for the overlay: onResume hands this activity to the overlay controller
 * as its listener, and reload replaces the overlay content.
 */
public class AppChooserActivity extends BaseActivity implements Reloadable {
    /**
     * Same value finishWithResult passes as a literal 0 when every app now in a slot was already
     * chosen on entry; it also passes 1 and 2.
     */
    public static final int RESULT_NONE = 0;

    /**
     * Created in onCreate and attached to the root layout; onResume gives it a listener and
     * content, onPause clears both, and onStop hides its view if visible.
     */
    public MonsterController overlayController;

    public DrataDex helper;
    public GridLayout appGrid;
    /**
     * Six fixed slots in the order of the appEmpty1 to appEmpty6 views; index i here matches index
     * i in chosenSlots and is the index the drag code stores in targetSlotIndex and
     * sourceSlotIndex.
     */
    public AppSlot[] slots;
    /**
     * Item at each of the six positions, or null when free; a drop is accepted only where the
     * entry is null, and finishWithResult saves each non-null entry with its array index as
     * position.
     */
    public AppItem[] chosenSlots;
    public Button testButton;
    /**
     * Replaced in onCreate by the loader's chosenApps list; finishWithResult compares the final
     * picks against it to choose the result code.
     */
    public ArrayList<AppItem> initialChosenApps = new ArrayList<>();
    /**
     * Rebuilt from the slots on each finishWithResult call and only used for the containsAll
     * comparison there.
     */
    public HashSet<AppItem> currentChosenApps = new HashSet<>();

    /**
     * onStop removes any pending showDialogRunnable from this handler.
     */
    public Handler handler = new Handler();
    /**
     * Slot index under the finger during a drag, or -1 when none; ACTION_UP and cancel reset it.
     */
    public int targetSlotIndex = -1;
    /**
     * Index of the fixed slot a drag was taken from, or -1; cancelDrag puts the item back at this
     * index.
     */
    public int sourceSlotIndex = -1;
    /**
     * True from the long-press move that starts a drag until the next release or cancel; only
     * while it is set do moves track a target and releases drop.
     */
    public boolean dragging = false;
    public Runnable showDialogRunnable = new Runnable() {
        @Override
        public final void run() {
            AppChooserActivity.this.overlayController.show();
        }
    };

    /**
     * Untyped app list from the loader; its size sets the grid's row count.
     */
    public ArrayList apps;
    public MonsterController monsterController;
    /**
     * Set on ACTION_DOWN; touchDuration is the time since then, recomputed on each move and
     * release and tested against 250 ms.
     */
    public long touchDownTime;
    public long touchDuration;
    /**
     * Raw screen coordinates of the press; the tap test on release measures the release point
     * against these.
     */
    public float downX;
    public float downY;
    /**
     * Raw screen coordinates of the latest move or release, written by whichever slot's handler is
     * running.
     */
    public float currentX;
    public float currentY;
    /**
     * Screen position of the pressed view at ACTION_DOWN; a grid tile dragged nowhere animates the
     * overlay back to this point.
     */
    public int[] downLocation;
    public CustomScrollView scrollView;
    // Slot that follows the finger while an app is being dragged
    public AppSlot dragSlot;

    /**
     * Collects the items currently held by the slots, rewrites the stored choices from
     * chosenSlots, sets a result code and finishes. The code is 2 when startTest is true, 0 when
     * every current item appears in initialChosenApps, else 1. Because only containsAll is
     * checked, removing apps alone still yields 0: with initial {A, B}, current {A} gives 0, while
     * current {A, C} gives 1.
     */
    public final void finishWithResult(boolean startTest) {
        Intent intent = new Intent();
        // Cleared first so a repeated call does not keep items from an earlier pass.
        currentChosenApps.clear();
        for (AppSlot slot : slots) {
            // An entry of slots can stay null when onCreate skips an item whose position is
            // outside 0..5, hence the check.
            if (slot != null) {
                AppItem item = slot.item;
                if (item != null) {
                    currentChosenApps.add(item);
                }
            }
        }
        AppItem[] chosen = chosenSlots;
        if (chosen != null) {
            ChoiceDao choiceDao = SpeedTestDatabase.getInstance(this).appChoiceDao();
            // All stored rows are dropped before inserting, so the table ends up holding exactly
            // the non-null entries of chosenSlots.
            choiceDao.deleteAll();
            for (int i = 0; i < chosen.length; i++) {
                AppItem item = chosen[i];
                if (item != null) {
                    // The stored position is the array index, so gaps survive: items at indexes 0
                    // and 3 are saved with positions 0 and 3, with no rows for 1, 2, 4 or 5.
                    choiceDao.insert(new AppChoice(item.config.appName, i));
                }
            }
        }
        // startTest takes precedence: the choices are written the same way, but the code is 2
        // whatever changed.
        if (startTest) {
            setResult(2, intent);
        } else if (initialChosenApps.containsAll(currentChosenApps)) {
            setResult(0, intent);
        } else {
            setResult(1, intent);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_chooser);
        // Root layout of the screen; the overlay controller is attached to it at the end of
        // onCreate.
        ViewGroup root = (ViewGroup) findViewById(R.id.activity_app_chooser);
        ConfigLoader configLoader = Application.getComponent();
        apps = configLoader.getApps();
        if (!configLoader.isLoaded()) {
            configLoader.getApps();
        }
        // The field's initial empty list is replaced by the loader's list, so this is what
        // finishWithResult later compares against.
        initialChosenApps = configLoader.chosenApps;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.app_chooser_title);
        }
        // Six positions, matching the six slot view ids below.
        AppItem[] chosen = new AppItem[6];
        AppSlot[] slotArray = new AppSlot[6];
        // A copy of the loaded picks; slots are filled in list order, not at each item's position
        // value.
        ArrayList<AppItem> list = new ArrayList<>(initialChosenApps);
        int[] slotIds = {R.id.appEmpty1,
                R.id.appEmpty2,
                R.id.appEmpty3,
                R.id.appEmpty4,
                R.id.appEmpty5,
                R.id.appEmpty6};
        int index = 0;
        for (AppItem item : list) {
            if (item == null) {
                continue;
            }
            // position is only range-checked against 0..5; the slot used is the running index, and
            // null items do not advance it. Example: list [null, A, B] puts A at index 0 and B at
            // index 1. The index < 6 test keeps a seventh or later item out of the arrays.
            int position = item.position;
            if (position >= 0 && position < 6 && index >= 0 && index < 6) {
                chosen[index] = item;
                slotArray[index] = new AppSlot(item, slotIds[index]);
            }
            index++;
        }
        // remaining slots start out empty
        for (; index < 6; index++) {
            // The id-only constructor binds null, so these slots start EMPTY and ignore touches
            // until an item is dropped on them.
            slotArray[index] = new AppSlot(slotIds[index]);
        }
        chosenSlots = chosen;
        slots = slotArray;
        scrollView = (CustomScrollView) findViewById(R.id.app_chooser_scrollview);
        appGrid = (GridLayout) findViewById(R.id.glApp_chooser);
        appGrid.setColumnCount(4);
        // Integer division: 10 apps give (10 + 1) / 4 = 2 rows, 11 apps give 12 / 4 = 3.
        int rowCount = (apps.size() + 1) / 4;
        appGrid.setRowCount(rowCount);
        // Posted rather than run inline, so the runnable executes later on the UI thread, after
        // onCreate has returned.
        appGrid.post(new AppChooserResultsRunnable(this));
        // Only the view's visibility is kept from this throwaway wrapper; 8 is View.GONE.
        new AppSlot(R.id.tempViewAnimation).itemView.setVisibility(8);
        AppSlot tempSlot = new AppSlot(R.id.tempView);
        dragSlot = tempSlot;
        // Set after construction because the id-only constructor leaves the slot EMPTY; the drag
        // code keeps this overlay CHOSEN and moves items in and out of it.
        tempSlot.state = SlotState.CHOSEN;
        tempSlot.itemView.setVisibility(8);
        // Replaces the listener the AppSlot constructor installed; the synthetic events dispatched
        // to the overlay during a drag reach this listener instead.
        dragSlot.itemView.setOnTouchListener(new DragTouchListener());
        targetSlotIndex = -1;
        ((Button) findViewById(R.id.btRequestMoreApps))
                .setOnClickListener(new AppChooserMoreAppsClickListener(this));
        // Shown or hidden after each release depending on whether any chosenSlots entry holds an
        // item.
        testButton = (Button) findViewById(R.id.testPerformance);
        testButton.setOnClickListener(new AppChooserTestClickListener(this));
        overlayController = new MonsterController();
        overlayController.attach(root);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        MonsterController dialog = overlayController;
        if (dialog != null) {
            dialog.listener = null;
            dialog.setContent(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MonsterController dialog = overlayController;
        // Unlike onPause, this has no null check, so overlayController must already be set in
        // onCreate.
        dialog.listener = this;
        dialog.setContent(new AppChooserDialogListener(this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(showDialogRunnable);
        }
        MonsterController dialog = overlayController;
        if (dialog != null) {
            View dialogView = dialog.monsterView;
            if (dialogView != null && dialogView.getVisibility() == 0) {
                overlayController.hide();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finishWithResult(false);
        return true;
    }

    @Override
    public final void reload() {
        this.overlayController.setContent(new AppChooserDrataDex(this));
    }

    /**
     * CHOOSEABLE marks a grid tile not yet picked; CHOSEN marks fixed slots taking part in
     * dragging, the overlay, and tiles already dropped; EMPTY marks a slot with no item. The touch
     * handlers return false for EMPTY on every event, so an EMPTY slot can neither start nor
     * continue a gesture.
     */
    public enum SlotState {
        CHOOSEABLE, CHOSEN, EMPTY
    }

    /**
     * Wraps one tile view with its name, logo and logo background views, the item it shows and its
     * SlotState. The three constructors cover a fixed empty slot, a fixed slot holding an item,
     * and an inflated grid tile; each installs an identical touch handler that reads and writes
     * the activity's shared drag fields.
     */
    public final class AppSlot {
        public AppItem item;
        public View itemView;
        public TextView nameView;
        public ImageView logoView;
        public ImageView logoBackgroundView;
        public SlotState state = SlotState.EMPTY;

        /**
         * Fixed slot with no item: bind(null) fills in the child view fields and sets the state to
         * EMPTY.
         */
        public AppSlot(int id) {
            this.itemView = AppChooserActivity.this.findViewById(id);
            bind(this.item);
            this.state = SlotState.EMPTY;
            // Handles a whole gesture on this tile: ACTION_DOWN (0) checks and records the press,
            // ACTION_MOVE (2) starts or continues a drag, ACTION_UP (1) drops or returns the item,
            // and ACTION_CANCEL (3) undoes the drag.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    if (AppSlot.this.state == SlotState.EMPTY) {
                        return false;
                    }
                    switch (motionEvent.getAction()) {
                        case 0: {
                            // Returning false refuses the gesture, so this view receives no
                            // further events of it.
                            if (AppSlot.this.item == null) {
                                return false;
                            }
                            // Counts chosenSlots entries whose chosen flag is set. Example:
                            // chosenSlots holding only A, with A.chosen true, gives 1, so a CHOSEN
                            // slot refuses the press and A stays in place; grid tiles are not
                            // affected.
                            boolean onlyOneChosen = false;
                            if (AppChooserActivity.this.chosenSlots != null) {
                                int i = 0;
                                for (AppItem chosenItem : AppChooserActivity.this.chosenSlots) {
                                    if (chosenItem != null && chosenItem.chosen) {
                                        i++;
                                    }
                                }
                                onlyOneChosen = i == 1;
                            }
                            if (onlyOneChosen && AppSlot.this.state == SlotState.CHOSEN) {
                                return false;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.dragging = false;
                            // Start time and raw point feed the tap test on release and the 250 ms
                            // test on move; dragging is cleared so an earlier gesture cannot carry
                            // over into this one.
                            appChooserActivity.touchDownTime = System.currentTimeMillis();
                            appChooserActivity.touchDuration = 0L;
                            appChooserActivity.downX = motionEvent.getRawX();
                            appChooserActivity.downY = motionEvent.getRawY();
                            Random random = UiUtils.random;
                            int[] iArr = new int[2];
                            view.getLocationOnScreen(iArr);
                            appChooserActivity.downLocation = iArr;
                            // true claims the gesture so the move and release events come to this
                            // listener.
                            return true;
                        }
                        case 1: {
                            // With no overlay view nothing is updated, but the release is still
                            // consumed.
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            float x = appChooserActivity.currentX;
                            float y = appChooserActivity.currentY;
                            // Tap test: release inside this view, less than 100 px from the press
                            // on each axis and under 250 ms. Example: press at (200, 300) and
                            // release at (250, 340) after 180 ms is a tap; the same release after
                            // 300 ms is not.
                            if (AppChooserActivity.isPointInView(view, x, y) && Math.abs(x - appChooserActivity.downX) < 100.0f && Math.abs(y - appChooserActivity.downY) < 100.0f && appChooserActivity.touchDuration < 250L) {
                                // a short tap changes nothing
                            } else if (appChooserActivity.dragging) {
                                int target = appChooserActivity.targetSlotIndex;
                                // A drop needs a target slot whose chosenSlots entry is null; an
                                // occupied slot sends the item back. Dropping onto the slot the
                                // item came from works, because starting the drag already cleared
                                // that entry.
                                if (target != -1 && appChooserActivity.chosenSlots[target] == null) {
                                    // dropped on a free chosen slot
                                    AppItem draggedItem = appChooserActivity.dragSlot.item;
                                    appChooserActivity.chosenSlots[target] = draggedItem;
                                    // bind shows the item but leaves state and item alone for a
                                    // non-null item, so the next lines set both on the target
                                    // slot.
                                    appChooserActivity.slots[target].bind(draggedItem);
                                    AppSlot targetSlot = appChooserActivity.slots[appChooserActivity.targetSlotIndex];
                                    AppItem targetItem = appChooserActivity.dragSlot.item;
                                    targetSlot.state = SlotState.CHOSEN;
                                    targetSlot.item = targetItem;
                                    dragView.setVisibility(8);
                                    // The overlay is hidden and emptied once its item has been
                                    // copied into the target slot.
                                    appChooserActivity.dragSlot.bind(null);
                                    SlotState slotState = AppSlot.this.state;
                                    if (slotState == SlotState.CHOOSEABLE) {
                                        // The grid tile's view is removed from the grid, its
                                        // wrapper becomes CHOSEN, and the item's chosen flag is
                                        // set, which the count on later presses includes.
                                        appChooserActivity.appGrid.removeView(AppSlot.this.itemView);
                                        AppSlot.this.state = SlotState.CHOSEN;
                                        AppItem chosenItem = AppSlot.this.item;
                                        if (chosenItem != null) {
                                            chosenItem.chosen = true;
                                            AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", chosenItem.config.appName);
                                        }
                                    } else if (slotState == SlotState.CHOSEN) {
                                        AppItem itemAtTarget = appChooserActivity.chosenSlots[appChooserActivity.targetSlotIndex];
                                        if (itemAtTarget != AppSlot.this.item && itemAtTarget == null) {
                                            AppSlot.this.item = null;
                                        }
                                    }
                                    appChooserActivity.dragSlot.state = SlotState.CHOSEN;
                                    appChooserActivity.dragSlot.item = null;
                                } else {
                                    // no free slot hit: animate the dragged app back
                                    MoveAnimator animator = new MoveAnimator(appChooserActivity);
                                    // Dragged out of a fixed slot, which starting the drag had
                                    // already cleared, so the overlay flies toward the cell after
                                    // the last grid tile; with an empty grid no animation starts.
                                    if (AppSlot.this.state == SlotState.CHOSEN) {
                                        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "removed_application", appChooserActivity.dragSlot.item.config.appName);
                                        int childCount = appChooserActivity.appGrid.getChildCount();
                                        if (childCount > 0) {
                                            View childAt = appChooserActivity.appGrid.getChildAt(childCount - 1);
                                            Random random = UiUtils.random;
                                            int[] iArr2 = new int[2];
                                            childAt.getLocationOnScreen(iArr2);
                                            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                            dragView.getLayoutParams().width = layoutParams.width;
                                            dragView.getLayoutParams().height = layoutParams.height;
                                            // Finds the next grid cell relative to the last tile,
                                            // using its size. With 4 columns and tiles 100 px wide
                                            // and 130 px tall: 7 tiles give z false, so the target
                                            // is 100 px right of tile 7 and 20 dp higher; 8 tiles
                                            // fill the row, so the target is 300 px left and 130
                                            // px lower, minus 20 dp, which is column 0 of the next
                                            // row.
                                            boolean z = childCount % appChooserActivity.appGrid.getColumnCount() == 0;
                                            int width = layoutParams.width;
                                            int offsetX = z ? -(width * 3) : width;
                                            int offsetY = (z ? layoutParams.height : 0) - UiUtils.dpToPx(appChooserActivity, 20);
                                            animator.animateTo(dragView, iArr2[0] + offsetX, iArr2[1] + offsetY, 0, 100, new AppChooserResetCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                        }
                                    } else {
                                        // A grid tile dragged nowhere returns to the screen point
                                        // it had when pressed.
                                        int[] iArr = appChooserActivity.downLocation;
                                        animator.animateTo(dragView, iArr[0], iArr[1], 0, 100, new AppChooserShowCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                    }
                                }
                            }
                            // The test button is shown (0, View.VISIBLE) only while at least one
                            // chosenSlots entry is non-null, otherwise hidden (8, View.GONE).
                            boolean z2 = false;
                            if (appChooserActivity.chosenSlots != null) {
                                for (AppItem chosenItem : appChooserActivity.chosenSlots) {
                                    if (chosenItem != null) {
                                        z2 = true;
                                        break;
                                    }
                                }
                            }
                            appChooserActivity.testButton.setVisibility(z2 ? 0 : 8);
                            // This reset runs after each release that gets this far, tap or drop
                            // alike: highlight removed, scrolling re-enabled and both drag indexes
                            // back to -1.
                            appChooserActivity.dragSlot.nameView.setBackgroundResource(0);
                            appChooserActivity.scrollView.setEnableScrolling(true);
                            appChooserActivity.dragging = false;
                            appChooserActivity.targetSlotIndex = -1;
                            appChooserActivity.sourceSlotIndex = -1;
                            return true;
                        }
                        case 2: {
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            // A drag starts on the first move that comes more than 250 ms after
                            // the press while the finger is still inside this view; a finger that
                            // slid off first never starts one, and its release then changes
                            // nothing.
                            if (!appChooserActivity.dragging && AppChooserActivity.isPointInView(view, appChooserActivity.currentX, appChooserActivity.currentY) && appChooserActivity.touchDuration > 250L) {
                                // long press: start dragging this slot's app
                                appChooserActivity.targetSlotIndex = -1;
                                // Scrolling stays off until a release or cancel turns it back on.
                                appChooserActivity.scrollView.setEnableScrolling(false);
                                appChooserActivity.dragging = true;
                                dragView.setVisibility(0);
                                appChooserActivity.dragSlot.bind(AppSlot.this.item);
                                AppSlot draggedSlot = appChooserActivity.dragSlot;
                                AppItem draggedItem = AppSlot.this.item;
                                draggedSlot.state = SlotState.CHOSEN;
                                draggedSlot.item = draggedItem;
                                // The overlay takes this tile's size so the item keeps its look
                                // while it moves.
                                dragView.getLayoutParams().width = AppSlot.this.itemView.getWidth();
                                dragView.getLayoutParams().height = AppSlot.this.itemView.getHeight();
                                // A synthetic ACTION_DOWN goes to the overlay at the finger minus
                                // half the tile's size. Example: finger at (500, 800) with a 120 ×
                                // 150 tile gives (440, 725).
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                SlotState slotState = AppSlot.this.state;
                                if (slotState == SlotState.CHOOSEABLE) {
                                    // 4 is View.INVISIBLE, so the tile keeps its grid cell while
                                    // the overlay carries the item.
                                    AppSlot.this.itemView.setVisibility(4);
                                } else if (slotState == SlotState.CHOSEN) {
                                    // The finger was just found inside this slot's view, so this
                                    // scan finds the index of the first slot containing that
                                    // point.
                                    for (int i5 = 0; i5 < appChooserActivity.slots.length; i5++) {
                                        if (AppChooserActivity.isPointInView(appChooserActivity.slots[i5].itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                            appChooserActivity.sourceSlotIndex = i5;
                                            break;
                                        }
                                    }
                                    AppSlot.this.item = null;
                                    AppSlot.this.bind(null);
                                    // Set back to CHOSEN after bind(null) made it EMPTY; an EMPTY
                                    // slot returns false on every event, so the rest of this
                                    // gesture would never reach the release code.
                                    AppSlot.this.state = SlotState.CHOSEN;
                                    // Freeing the source entry is what lets the item be dropped
                                    // back here or into any other free slot.
                                    appChooserActivity.chosenSlots[appChooserActivity.sourceSlotIndex] = null;
                                }
                            } else if (appChooserActivity.dragging) {
                                // While dragging, the overlay's name gets the highlight background
                                // and follows the finger through another synthetic event.
                                appChooserActivity.dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                // The slot under the finger becomes the target; a slot that was
                                // the target but no longer holds the finger resets it to -1.
                                // Example: with target 2, a move into the gap between slots sets
                                // it back to -1 when the loop reaches i = 2. If several slots
                                // contain the point, the highest index wins.
                                for (int i6 = 0; i6 < appChooserActivity.slots.length; i6++) {
                                    AppSlot slot = appChooserActivity.slots[i6];
                                    if (slot != null && AppChooserActivity.isPointInView(slot.itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                        appChooserActivity.targetSlotIndex = i6;
                                    } else if (appChooserActivity.targetSlotIndex == i6) {
                                        appChooserActivity.targetSlotIndex = -1;
                                    }
                                }
                            }
                            return true;
                        }
                        // ACTION_CANCEL: puts a dragged app back where it was picked up.
                        case 3:
                            cancelDrag();
                            return true;
                        default:
                            return true;
                    }
                }
            });
        }

        /**
         * Fixed slot loaded with a saved pick; state is set before bind, since bind with a
         * non-null item leaves the state as it is.
         */
        public AppSlot(AppItem appItem, int id) {
            this.state = SlotState.CHOSEN;
            this.item = appItem;
            this.itemView = AppChooserActivity.this.findViewById(id);
            bind(this.item);
            // bind has just looked up nameView, so it can be hidden here; fixed slots built with
            // an item show only the logo.
            this.nameView.setVisibility(8);
            // Same handler as in the id-only constructor; these slots start CHOSEN, so they accept
            // gestures at once.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    if (AppSlot.this.state == SlotState.EMPTY) {
                        return false;
                    }
                    switch (motionEvent.getAction()) {
                        case 0: {
                            if (AppSlot.this.item == null) {
                                return false;
                            }
                            boolean onlyOneChosen = false;
                            if (AppChooserActivity.this.chosenSlots != null) {
                                int i = 0;
                                for (AppItem chosenItem : AppChooserActivity.this.chosenSlots) {
                                    if (chosenItem != null && chosenItem.chosen) {
                                        i++;
                                    }
                                }
                                onlyOneChosen = i == 1;
                            }
                            // Only CHOSEN slots are blocked, and only when exactly one chosenSlots
                            // entry has its flag set; with no flags set the count is 0 and any
                            // loaded slot can be dragged.
                            if (onlyOneChosen && AppSlot.this.state == SlotState.CHOSEN) {
                                return false;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.dragging = false;
                            appChooserActivity.touchDownTime = System.currentTimeMillis();
                            appChooserActivity.touchDuration = 0L;
                            appChooserActivity.downX = motionEvent.getRawX();
                            appChooserActivity.downY = motionEvent.getRawY();
                            Random random = UiUtils.random;
                            int[] iArr = new int[2];
                            view.getLocationOnScreen(iArr);
                            appChooserActivity.downLocation = iArr;
                            return true;
                        }
                        case 1: {
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            float x = appChooserActivity.currentX;
                            float y = appChooserActivity.currentY;
                            if (AppChooserActivity.isPointInView(view, x, y) && Math.abs(x - appChooserActivity.downX) < 100.0f && Math.abs(y - appChooserActivity.downY) < 100.0f && appChooserActivity.touchDuration < 250L) {
                                // a short tap changes nothing
                            } else if (appChooserActivity.dragging) {
                                int target = appChooserActivity.targetSlotIndex;
                                // target is still -1 when the finger was over no slot at the last
                                // move, which also sends the item back.
                                if (target != -1 && appChooserActivity.chosenSlots[target] == null) {
                                    // dropped on a free chosen slot
                                    AppItem draggedItem = appChooserActivity.dragSlot.item;
                                    appChooserActivity.chosenSlots[target] = draggedItem;
                                    appChooserActivity.slots[target].bind(draggedItem);
                                    AppSlot targetSlot = appChooserActivity.slots[appChooserActivity.targetSlotIndex];
                                    AppItem targetItem = appChooserActivity.dragSlot.item;
                                    targetSlot.state = SlotState.CHOSEN;
                                    targetSlot.item = targetItem;
                                    dragView.setVisibility(8);
                                    appChooserActivity.dragSlot.bind(null);
                                    SlotState slotState = AppSlot.this.state;
                                    if (slotState == SlotState.CHOOSEABLE) {
                                        appChooserActivity.appGrid.removeView(AppSlot.this.itemView);
                                        AppSlot.this.state = SlotState.CHOSEN;
                                        AppItem chosenItem = AppSlot.this.item;
                                        if (chosenItem != null) {
                                            chosenItem.chosen = true;
                                            AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", chosenItem.config.appName);
                                        }
                                    } else if (slotState == SlotState.CHOSEN) {
                                        AppItem itemAtTarget = appChooserActivity.chosenSlots[appChooserActivity.targetSlotIndex];
                                        if (itemAtTarget != AppSlot.this.item && itemAtTarget == null) {
                                            AppSlot.this.item = null;
                                        }
                                    }
                                    appChooserActivity.dragSlot.state = SlotState.CHOSEN;
                                    appChooserActivity.dragSlot.item = null;
                                } else {
                                    // no free slot hit: animate the dragged app back
                                    MoveAnimator animator = new MoveAnimator(appChooserActivity);
                                    if (AppSlot.this.state == SlotState.CHOSEN) {
                                        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "removed_application", appChooserActivity.dragSlot.item.config.appName);
                                        int childCount = appChooserActivity.appGrid.getChildCount();
                                        if (childCount > 0) {
                                            View childAt = appChooserActivity.appGrid.getChildAt(childCount - 1);
                                            Random random = UiUtils.random;
                                            int[] iArr2 = new int[2];
                                            childAt.getLocationOnScreen(iArr2);
                                            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                            dragView.getLayoutParams().width = layoutParams.width;
                                            dragView.getLayoutParams().height = layoutParams.height;
                                            boolean z = childCount % appChooserActivity.appGrid.getColumnCount() == 0;
                                            int width = layoutParams.width;
                                            int offsetX = z ? -(width * 3) : width;
                                            int offsetY = (z ? layoutParams.height : 0) - UiUtils.dpToPx(appChooserActivity, 20);
                                            animator.animateTo(dragView, iArr2[0] + offsetX, iArr2[1] + offsetY, 0, 100, new AppChooserResetCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                        }
                                    } else {
                                        int[] iArr = appChooserActivity.downLocation;
                                        animator.animateTo(dragView, iArr[0], iArr[1], 0, 100, new AppChooserShowCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                    }
                                }
                            }
                            boolean z2 = false;
                            if (appChooserActivity.chosenSlots != null) {
                                for (AppItem chosenItem : appChooserActivity.chosenSlots) {
                                    if (chosenItem != null) {
                                        z2 = true;
                                        break;
                                    }
                                }
                            }
                            appChooserActivity.testButton.setVisibility(z2 ? 0 : 8);
                            appChooserActivity.dragSlot.nameView.setBackgroundResource(0);
                            appChooserActivity.scrollView.setEnableScrolling(true);
                            appChooserActivity.dragging = false;
                            appChooserActivity.targetSlotIndex = -1;
                            appChooserActivity.sourceSlotIndex = -1;
                            return true;
                        }
                        case 2: {
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            if (!appChooserActivity.dragging && AppChooserActivity.isPointInView(view, appChooserActivity.currentX, appChooserActivity.currentY) && appChooserActivity.touchDuration > 250L) {
                                // long press: start dragging this slot's app
                                appChooserActivity.targetSlotIndex = -1;
                                appChooserActivity.scrollView.setEnableScrolling(false);
                                appChooserActivity.dragging = true;
                                dragView.setVisibility(0);
                                appChooserActivity.dragSlot.bind(AppSlot.this.item);
                                AppSlot draggedSlot = appChooserActivity.dragSlot;
                                AppItem draggedItem = AppSlot.this.item;
                                draggedSlot.state = SlotState.CHOSEN;
                                draggedSlot.item = draggedItem;
                                dragView.getLayoutParams().width = AppSlot.this.itemView.getWidth();
                                dragView.getLayoutParams().height = AppSlot.this.itemView.getHeight();
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                SlotState slotState = AppSlot.this.state;
                                if (slotState == SlotState.CHOOSEABLE) {
                                    AppSlot.this.itemView.setVisibility(4);
                                } else if (slotState == SlotState.CHOSEN) {
                                    for (int i5 = 0; i5 < appChooserActivity.slots.length; i5++) {
                                        if (AppChooserActivity.isPointInView(appChooserActivity.slots[i5].itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                            appChooserActivity.sourceSlotIndex = i5;
                                            break;
                                        }
                                    }
                                    AppSlot.this.item = null;
                                    AppSlot.this.bind(null);
                                    AppSlot.this.state = SlotState.CHOSEN;
                                    // The slot now shows the empty circle yet stays CHOSEN with a
                                    // null item, so a later press on it returns false at the
                                    // null-item check.
                                    appChooserActivity.chosenSlots[appChooserActivity.sourceSlotIndex] = null;
                                }
                            } else if (appChooserActivity.dragging) {
                                appChooserActivity.dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                for (int i6 = 0; i6 < appChooserActivity.slots.length; i6++) {
                                    AppSlot slot = appChooserActivity.slots[i6];
                                    if (slot != null && AppChooserActivity.isPointInView(slot.itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                        appChooserActivity.targetSlotIndex = i6;
                                    } else if (appChooserActivity.targetSlotIndex == i6) {
                                        appChooserActivity.targetSlotIndex = -1;
                                    }
                                }
                            }
                            return true;
                        }
                        case 3:
                            cancelDrag();
                            return true;
                        default:
                            return true;
                    }
                }
            });
        }

        /**
         * Grid tile for an app not yet picked, starting CHOOSEABLE.
         */
        public AppSlot(AppItem appItem) {
            this.state = SlotState.CHOOSEABLE;
            this.item = appItem;
            // Inflated without a parent, so the view gets its layout params only when addAppToGrid
            // adds it to the grid.
            this.itemView = LayoutInflater.from(AppChooserActivity.this).inflate(R.layout.activity_app_chooser_single_app, (ViewGroup) null);
            bind(this.item);
            // Same handler again; for a CHOOSEABLE tile a successful drop removes this view from
            // the grid, and a failed one animates the overlay back to where the press began.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    if (AppSlot.this.state == SlotState.EMPTY) {
                        return false;
                    }
                    switch (motionEvent.getAction()) {
                        case 0: {
                            if (AppSlot.this.item == null) {
                                return false;
                            }
                            boolean onlyOneChosen = false;
                            if (AppChooserActivity.this.chosenSlots != null) {
                                int i = 0;
                                for (AppItem chosenItem : AppChooserActivity.this.chosenSlots) {
                                    if (chosenItem != null && chosenItem.chosen) {
                                        i++;
                                    }
                                }
                                onlyOneChosen = i == 1;
                            }
                            // A CHOOSEABLE tile always passes this check, so apps can still be
                            // added while only one is chosen.
                            if (onlyOneChosen && AppSlot.this.state == SlotState.CHOSEN) {
                                return false;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.dragging = false;
                            appChooserActivity.touchDownTime = System.currentTimeMillis();
                            appChooserActivity.touchDuration = 0L;
                            appChooserActivity.downX = motionEvent.getRawX();
                            appChooserActivity.downY = motionEvent.getRawY();
                            Random random = UiUtils.random;
                            int[] iArr = new int[2];
                            view.getLocationOnScreen(iArr);
                            appChooserActivity.downLocation = iArr;
                            return true;
                        }
                        case 1: {
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            float x = appChooserActivity.currentX;
                            float y = appChooserActivity.currentY;
                            if (AppChooserActivity.isPointInView(view, x, y) && Math.abs(x - appChooserActivity.downX) < 100.0f && Math.abs(y - appChooserActivity.downY) < 100.0f && appChooserActivity.touchDuration < 250L) {
                                // a short tap changes nothing
                            } else if (appChooserActivity.dragging) {
                                int target = appChooserActivity.targetSlotIndex;
                                if (target != -1 && appChooserActivity.chosenSlots[target] == null) {
                                    // dropped on a free chosen slot
                                    AppItem draggedItem = appChooserActivity.dragSlot.item;
                                    appChooserActivity.chosenSlots[target] = draggedItem;
                                    appChooserActivity.slots[target].bind(draggedItem);
                                    AppSlot targetSlot = appChooserActivity.slots[appChooserActivity.targetSlotIndex];
                                    AppItem targetItem = appChooserActivity.dragSlot.item;
                                    targetSlot.state = SlotState.CHOSEN;
                                    targetSlot.item = targetItem;
                                    dragView.setVisibility(8);
                                    appChooserActivity.dragSlot.bind(null);
                                    SlotState slotState = AppSlot.this.state;
                                    if (slotState == SlotState.CHOOSEABLE) {
                                        appChooserActivity.appGrid.removeView(AppSlot.this.itemView);
                                        AppSlot.this.state = SlotState.CHOSEN;
                                        AppItem chosenItem = AppSlot.this.item;
                                        if (chosenItem != null) {
                                            chosenItem.chosen = true;
                                            AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", chosenItem.config.appName);
                                        }
                                    } else if (slotState == SlotState.CHOSEN) {
                                        AppItem itemAtTarget = appChooserActivity.chosenSlots[appChooserActivity.targetSlotIndex];
                                        if (itemAtTarget != AppSlot.this.item && itemAtTarget == null) {
                                            AppSlot.this.item = null;
                                        }
                                    }
                                    appChooserActivity.dragSlot.state = SlotState.CHOSEN;
                                    appChooserActivity.dragSlot.item = null;
                                } else {
                                    // no free slot hit: animate the dragged app back
                                    MoveAnimator animator = new MoveAnimator(appChooserActivity);
                                    // Not taken for CHOOSEABLE tiles, so a removal is only tracked
                                    // for apps taken out of fixed slots.
                                    if (AppSlot.this.state == SlotState.CHOSEN) {
                                        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "removed_application", appChooserActivity.dragSlot.item.config.appName);
                                        int childCount = appChooserActivity.appGrid.getChildCount();
                                        if (childCount > 0) {
                                            View childAt = appChooserActivity.appGrid.getChildAt(childCount - 1);
                                            Random random = UiUtils.random;
                                            int[] iArr2 = new int[2];
                                            childAt.getLocationOnScreen(iArr2);
                                            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                            dragView.getLayoutParams().width = layoutParams.width;
                                            dragView.getLayoutParams().height = layoutParams.height;
                                            boolean z = childCount % appChooserActivity.appGrid.getColumnCount() == 0;
                                            int width = layoutParams.width;
                                            int offsetX = z ? -(width * 3) : width;
                                            int offsetY = (z ? layoutParams.height : 0) - UiUtils.dpToPx(appChooserActivity, 20);
                                            animator.animateTo(dragView, iArr2[0] + offsetX, iArr2[1] + offsetY, 0, 100, new AppChooserResetCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                        }
                                    } else {
                                        int[] iArr = appChooserActivity.downLocation;
                                        animator.animateTo(dragView, iArr[0], iArr[1], 0, 100, new AppChooserShowCallback(AppSlot.this, dragView), new AccelerateInterpolator());
                                    }
                                }
                            }
                            boolean z2 = false;
                            if (appChooserActivity.chosenSlots != null) {
                                for (AppItem chosenItem : appChooserActivity.chosenSlots) {
                                    if (chosenItem != null) {
                                        z2 = true;
                                        break;
                                    }
                                }
                            }
                            appChooserActivity.testButton.setVisibility(z2 ? 0 : 8);
                            appChooserActivity.dragSlot.nameView.setBackgroundResource(0);
                            appChooserActivity.scrollView.setEnableScrolling(true);
                            appChooserActivity.dragging = false;
                            appChooserActivity.targetSlotIndex = -1;
                            appChooserActivity.sourceSlotIndex = -1;
                            return true;
                        }
                        case 2: {
                            View dragView = AppChooserActivity.this.dragSlot.itemView;
                            if (dragView == null) {
                                return true;
                            }
                            AppChooserActivity appChooserActivity = AppChooserActivity.this;
                            appChooserActivity.currentX = motionEvent.getRawX();
                            appChooserActivity.currentY = motionEvent.getRawY();
                            appChooserActivity.touchDuration = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                            // Grid tiles follow the same 250 ms rule; a tile hidden here is made
                            // visible again by cancelDrag if the gesture is cancelled.
                            if (!appChooserActivity.dragging && AppChooserActivity.isPointInView(view, appChooserActivity.currentX, appChooserActivity.currentY) && appChooserActivity.touchDuration > 250L) {
                                // long press: start dragging this slot's app
                                appChooserActivity.targetSlotIndex = -1;
                                appChooserActivity.scrollView.setEnableScrolling(false);
                                appChooserActivity.dragging = true;
                                dragView.setVisibility(0);
                                appChooserActivity.dragSlot.bind(AppSlot.this.item);
                                AppSlot draggedSlot = appChooserActivity.dragSlot;
                                AppItem draggedItem = AppSlot.this.item;
                                draggedSlot.state = SlotState.CHOSEN;
                                draggedSlot.item = draggedItem;
                                dragView.getLayoutParams().width = AppSlot.this.itemView.getWidth();
                                dragView.getLayoutParams().height = AppSlot.this.itemView.getHeight();
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                SlotState slotState = AppSlot.this.state;
                                if (slotState == SlotState.CHOOSEABLE) {
                                    AppSlot.this.itemView.setVisibility(4);
                                } else if (slotState == SlotState.CHOSEN) {
                                    for (int i5 = 0; i5 < appChooserActivity.slots.length; i5++) {
                                        if (AppChooserActivity.isPointInView(appChooserActivity.slots[i5].itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                            appChooserActivity.sourceSlotIndex = i5;
                                            break;
                                        }
                                    }
                                    AppSlot.this.item = null;
                                    AppSlot.this.bind(null);
                                    AppSlot.this.state = SlotState.CHOSEN;
                                    appChooserActivity.chosenSlots[appChooserActivity.sourceSlotIndex] = null;
                                }
                            } else if (appChooserActivity.dragging) {
                                appChooserActivity.dragSlot.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                dragView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.currentX - AppSlot.this.itemView.getWidth() / 2, appChooserActivity.currentY - AppSlot.this.itemView.getHeight() / 2, 0));
                                for (int i6 = 0; i6 < appChooserActivity.slots.length; i6++) {
                                    AppSlot slot = appChooserActivity.slots[i6];
                                    if (slot != null && AppChooserActivity.isPointInView(slot.itemView, appChooserActivity.currentX, appChooserActivity.currentY)) {
                                        appChooserActivity.targetSlotIndex = i6;
                                    } else if (appChooserActivity.targetSlotIndex == i6) {
                                        appChooserActivity.targetSlotIndex = -1;
                                    }
                                }
                            }
                            return true;
                        }
                        case 3:
                            cancelDrag();
                            return true;
                        default:
                            return true;
                    }
                }
            });
        }

        /**
         * Undoes a drag for the slot the gesture started on: a grid tile is made visible again
         * (0), while a fixed slot gets the overlay's item back at sourceSlotIndex and becomes
         * CHOSEN. The overlay is then hidden and emptied. The highlight, scrolling and index
         * resets run even when no drag was active.
         */
        private void cancelDrag() {
            AppChooserActivity appChooserActivity = AppChooserActivity.this;
            if (appChooserActivity.dragging) {
                AppItem draggedItem = appChooserActivity.dragSlot.item;
                if (this.state == SlotState.CHOOSEABLE) {
                    this.itemView.setVisibility(0);
                } else {
                    // Uses sourceSlotIndex, set when the drag started from this fixed slot.
                    appChooserActivity.chosenSlots[appChooserActivity.sourceSlotIndex] = draggedItem;
                    bind(draggedItem);
                    this.state = SlotState.CHOSEN;
                    this.item = draggedItem;
                }
                appChooserActivity.dragSlot.itemView.setVisibility(8);
                appChooserActivity.dragSlot.bind(null);
                appChooserActivity.dragSlot.state = SlotState.CHOSEN;
                appChooserActivity.dragSlot.item = null;
            }
            appChooserActivity.dragSlot.nameView.setBackgroundResource(0);
            appChooserActivity.scrollView.setEnableScrolling(true);
            appChooserActivity.dragging = false;
            appChooserActivity.targetSlotIndex = -1;
            appChooserActivity.sourceSlotIndex = -1;
        }

        /**
         * Looks up the three child views on every call, so nameView and the others are only usable
         * after the first bind, which each constructor does first. A null item sets EMPTY and
         * shows the outlined empty circle; a non-null item fills the name and logo but leaves
         * state to the caller. The logo id is "icon_" plus the icon path without ".png", so
         * "chat.png" looks up "icon_chat".
         */
        public final void bind(AppItem appItem) {
            this.nameView = (TextView) this.itemView.findViewById(R.id.tvName);
            this.logoView = (ImageView) this.itemView.findViewById(R.id.ivAppLogo);
            this.logoBackgroundView = (ImageView) this.itemView.findViewById(R.id.ivAppLogoBackground);
            if (appItem == null) {
                this.state = SlotState.EMPTY;
                this.nameView.setVisibility(8);
                this.logoView.setImageResource(0);
                this.logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);
                UiUtils.dpToPx(AppChooserActivity.this, 5);
            } else {
                this.nameView.setText(appItem.config.appName);
                ImageView imageView = this.logoView;
                AppChooserActivity appChooserActivity = AppChooserActivity.this;
                AppConfig appConfig = appItem.config;
                imageView.setImageResource(ResourceIdCache.getResourceId("icon_" + appConfig.iconPath.replace(".png", ""), appChooserActivity, Drawable.class));
                this.logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);
            }
            if (appItem != null && !appItem.chosen) {
                this.nameView.setText(appItem.config.appName);
            }
        }
    }

    /**
     * Compares raw screen coordinates against the view's on-screen bounds, edges included.
     * Example: an 80 × 60 view at (100, 200) contains x 100 to 180 and y 200 to 260, so (180, 260)
     * is inside and (181, 260) is not.
     */
    public static boolean isPointInView(View view, float f, float f2) {
        Random random = UiUtils.random;
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        int i = iArr[0];
        if (f < ((float) i) || f > ((float) (view.getWidth() + i))) {
            return false;
        }
        int i2 = iArr[1];
        return f2 >= ((float) i2) && f2 <= ((float) (view.getHeight() + i2));
    }

    /**
     * Creates a CHOOSEABLE tile for the item, adds it to the grid and sizes it to a quarter of the
     * grid width, with height that width plus 15 dp and a 15 dp top margin. Example: a 1080 px
     * wide grid gives tiles 270 px wide. The width is read from the grid, so it is 0 until the
     * grid has been laid out.
     */
    public static void addAppToGrid(AppChooserActivity appChooserActivity, AppItem appItem) {
        AppSlot appSlot = appChooserActivity.new AppSlot(appItem);
        appChooserActivity.appGrid.addView(appSlot.itemView);
        // The cast relies on the params GridLayout.addView has just assigned, since the tile was
        // inflated without a parent.
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) appSlot.itemView.getLayoutParams();
        int width = layoutParams.width = appChooserActivity.appGrid.getWidth() / 4;
        layoutParams.height = UiUtils.dpToPx(appChooserActivity, 15) + width;
        layoutParams.topMargin = UiUtils.dpToPx(appChooserActivity, 15);
        appSlot.itemView.setLayoutParams(layoutParams);
        appSlot.itemView.invalidate();
    }
}
