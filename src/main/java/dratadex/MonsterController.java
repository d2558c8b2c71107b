package dratadex;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayDeque;

import animation.ViewAnimator;
import callbacks.Dismissible;
import callbacks.Reloadable;
import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

/**
 * The helper overlay of a screen: the little monster resting in a corner of the screen, and the
 * tip dialogs (DrataDex bubbles) it shows one after the other.
 */
public final class MonsterController {
    public ViewGroup container;
    public boolean enabled;
    public boolean shown;
    public boolean isReady;
    public Reloadable listener;
    public Object owner;
    public ImageView monsterView;
    public View backdrop;
    public View dialogLayer;
    public View bottomTriangle;
    public float hiddenY;
    public ViewAnimator viewAnimator;
    public ViewAnimator triangleAnimator;
    private final ArrayDeque<Dismissible> queue = new ArrayDeque<>();

    /** Puts the monster into the given root view; until then the controller shows nothing. */
    public void attach(ViewGroup root) {
        container = root;
        viewAnimator = new ViewAnimator(root.getContext());
        triangleAnimator = new ViewAnimator(root.getContext());
        // 64 dp in pixels: at a density of 2.0, 128 px square.
        int size = (int) (64 * root.getResources().getDisplayMetrics().density);
        monsterView = new ImageView(root.getContext());
        monsterView.setImageResource(R.drawable.monster);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        monsterView.setLayoutParams(params);
        // A tap on the monster asks the screen for its tip (screens name themselves listener or owner).
        monsterView.setOnClickListener(v -> {
            Object screen = listener != null ? listener : owner;
            if (screen instanceof Reloadable) {
                ((Reloadable) screen).reload();
            }
        });
        // The monster also serves as the backdrop view.
        backdrop = monsterView;
        dialogLayer = new FrameLayout(root.getContext());
        bottomTriangle = new View(root.getContext());
        // Children added later are drawn on top, so the monster sits above the triangle and the
        // dialog layer.
        root.addView(dialogLayer);
        root.addView(bottomTriangle);
        root.addView(backdrop);
        // This is 0 when the root has not been laid out yet.
        hiddenY = root.getHeight();
        enabled = true;
        isReady = true;
        // Attached in full and then hidden, so show() can bring the monster back later without
        // attaching again.
        if (!MonsterPrefs.isMonsterEnabled()) {
            hide();
        }
    }

    public void show() {
        if (monsterView != null) {
            monsterView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (monsterView != null) {
            monsterView.setVisibility(View.GONE);
        }
    }

    public void showMonster() {
        show();
    }

    public void hideMonster() {
        hide();
    }

    /** Shows a tip now; null detaches the screen's tip. */
    public void setContent(Dismissible content) {
        if (!enabled || content == null) {
            return;
        }
        content.dismiss();
    }

    public void setDialog(Dismissible content) {
        setContent(content);
    }

    public void showDialog(Dismissible content) {
        setContent(content);
    }

    /** Shows a tip after the one on screen is closed. */
    public void queueDialog(Dismissible content) {
        if (shown) {
            queue.add(content);
        } else {
            setContent(content);
        }
    }

    /** Shows the tip that invites the user to run a speed test. */
    public void showRunSpeedTestDialog() {
        // Also keeps the controller from reaching for a container it does not have before
        // attach().
        if (!enabled) {
            return;
        }
        android.content.Context context = container.getContext();
        DrataDex dialog = new DrataDex(this);
        dialog.setPrimaryButton(context.getString(R.string.got_it),
                v -> MonsterPrefs.markPrefSet("pref_monster_dialog_run_speedtest"));
        dialog.showText(DrataDex.ANCHOR_MODE_BELOW, context.getString(R.string.monster_dialog_title_speedtest),
                context.getString(R.string.monster_dialog_message_speedtest));
    }

    /** Drops the tips still waiting. */
    public void dismiss() {
        queue.clear();
    }

    public void continueWithTips() {
        // Takes the oldest waiting tip first; does nothing when none is waiting.
        Dismissible next = queue.poll();
        if (next != null) {
            setContent(next);
        }
    }

    public void continueWithoutTips() {
        queue.clear();
        // Waiting tips are dropped, and the monster stays only if the user has it enabled.
        if (!MonsterPrefs.isMonsterEnabled()) {
            hide();
        }
    }

    /** A bubble is about to be shown. */
    public void prepareShow() {
        shown = false;
        isReady = false;
    }

    /** A bubble was closed: the monster goes back to its corner and the next tip, if any, shows. */
    public void restoreViews() {
        shown = false;
        isReady = true;
        if (monsterView != null) {
            monsterView.setTranslationX(0f);
            monsterView.setTranslationY(0f);
            // Back in the bottom-end corner: in a 1080 px wide container a 128 px monster sits at
            // x = 952.
            monsterView.setX(container.getWidth() - monsterView.getWidth());
            monsterView.setY(container.getHeight() - monsterView.getHeight());
        }
        // Run after the flags are reset, so the next tip starts from the ready state.
        continueWithTips();
    }

    /** Makes the monster jump to draw the user's eye. */
    public void highlight() {
        // Only a visible monster jumps: up a third of its height (about 43 px for 128 px) for 150
        // ms, then down for 150 ms.
        if (monsterView != null && monsterView.getVisibility() == View.VISIBLE) {
            monsterView.animate().translationY(-monsterView.getHeight() / 3f).setDuration(150)
                    .withEndAction(() -> monsterView.animate().translationY(0f).setDuration(150).start())
                    .start();
        }
    }

    /** Tucks the monster half out of the screen. */
    public void collapse() {
        if (monsterView != null) {
            // Moves down half its height: 64 px for a 128 px monster, over 200 ms.
            monsterView.animate().translationY(monsterView.getHeight() / 2f).setDuration(200).start();
        }
    }

    /** Brings the monster back from its tucked place. */
    public void closeBubble() {
        if (monsterView != null) {
            monsterView.animate().translationY(0f).setDuration(200).start();
        }
    }
}
