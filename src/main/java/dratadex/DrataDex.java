/*
 * Builds and drives a popup dialog with a monster image, a title, a message, up to two buttons and
 * optional extension views, drawn into the host controller's container. The constructor inflates
 * and wires the views once. showText or showExtension store the title and message and then call
 * show. show takes the host's layers out of the container, adds the dialog's views, and leaves
 * placement to PositionDialogListener after the next layout. Clicking a configured button reverses
 * this: it resets the state, hides the buttons, removes the dialog views and puts the host's
 * layers back before calling host.restoreViews().
 */
package dratadex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import animation.ViewAnimator;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

public final class DrataDex {
    public final MonsterController host;
    /**
     * Application context wrapped in AppTheme so the inflated views and the overlay resolve theme
     * attributes.
     */
    public ContextThemeWrapper themedContext;
    public View dialogView;
    public ImageView monsterImage;
    public TextView titleView;
    public TextView messageView;
    /**
     * The dialog layout's own pointer view; this is a different view from host.bottomTriangle,
     * which show and dismissal add and remove.
     */
    public View bottomTriangle;
    public Button primaryButton;
    public Button secondaryButton;
    public RelativeLayout overlay;
    public ViewAnimator animator;
    public LinearLayout extensionLayout;
    /**
     * Views added to extensionLayout by showExtension, tracked so clearExtensionViews removes only
     * these and not the layout's own children.
     */
    public final ArrayList<View> extensionViews = new ArrayList<>();
    public String title = "";
    public String message = "";
    /**
     * 4 means hidden (initial and after dismissal) and 0 means shown; button clicks are ignored
     * while it is 4.
     */
    public int state = 4;
    /**
     * When set before show, PositionDialogListener places the dialog above this view; dismissal
     * clears it.
     */
    public View anchorView;
    public View anchorOverlay;

    /**
     * Used only when anchorView is null: BELOW aligns the dialog to the container bottom, while
     * ABOVE falls to the default case and centres it vertically.
     */
    public static final int ANCHOR_MODE_ABOVE = 0;
    public static final int ANCHOR_MODE_BELOW = 1;

    /**
     * Does nothing for a null view or one without a parent; detaching first matters because
     * ViewGroup.addView throws if the child already has a parent.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Detaches the dialog views and the host's layers from wherever they are attached, so it is
     * harmless to call when some are already detached.
     */
    public final void detachViews() {
        removeFromParent(overlay);
        removeFromParent(dialogView);
        removeFromParent(host.bottomTriangle);
        removeFromParent(host.backdrop);
        removeFromParent(host.dialogLayer);
        removeFromParent(anchorOverlay);
    }

    public final void clearExtensionViews() {
        if (extensionLayout != null && !extensionViews.isEmpty()) {
            for (View view : extensionViews) {
                extensionLayout.removeView(view);
            }
            extensionViews.clear();
        }
    }

    /**
     * The caller's click listener runs before this is checked, so setting it to true inside that
     * listener keeps the dialog open for that one click; the flag then resets.
     */
    public boolean ignoreNextClick = false;

    /**
     * Null or empty text, or a null button, returns before any change, so the button keeps its
     * earlier visibility (GONE after construction).
     */
    public final void setButton(Button button, String text, View.OnClickListener clickListener) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (button == null) return;
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(v);
                if (ignoreNextClick) {
                    ignoreNextClick = false;
                    return;
                }
                // Skips teardown when the host is disabled or the dialog is already hidden; a
                // second teardown would re-add host layers that already have a parent.
                if (!host.enabled || state == 4) return;
                state = 4;
                title = "";
                message = "";

                primaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(null);
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setOnClickListener(null);

                // Must run before the addView calls below so none of the re-added views still has
                // a parent.
                detachViews();

                if (anchorView != null) {
                    anchorView = null;
                    bottomTriangle.setVisibility(View.GONE);
                }

                // Re-added in this order, so backdrop draws above bottomTriangle, which draws
                // above dialogLayer.
                host.container.addView(host.dialogLayer);
                host.container.addView(host.bottomTriangle);
                host.container.addView(host.backdrop);
                host.restoreViews();
            }
        });
    }

    /**
     * Re-enables the primary button before configuring it; the empty text passed for the secondary
     * returns at once, leaving that button as it was.
     */
    public final void setPrimaryButton(String text, View.OnClickListener clickListener) {
        if (!host.enabled) return;

        if (primaryButton != null) {
            primaryButton.setEnabled(true);
        }

        setButton(primaryButton, text, clickListener);
        setButton(secondaryButton, "", null);
    }

    /**
     * Does nothing while the host is disabled or the monster preference is off; clears extensions
     * from an earlier showExtension so the text-only dialog does not keep them.
     */
    public final void showText(int anchorMode, String title, String message) {
        if (!host.enabled) return;

        if (!MonsterPrefs.getInstance().isMonsterEnabled()){
            return;
        }

        clearExtensionViews();

        this.title = title;
        this.message = message;

        show(anchorMode);
    }

    /**
     * Shows one extension view, always with ANCHOR_MODE_ABOVE; a null view is skipped, and show
     * then needs a non-empty message.
     */
    public final void showExtension(String _title, String _message, View view) {
        View[] views = {view};
        if (!host.enabled) return;

        if (!MonsterPrefs.getInstance().isMonsterEnabled()){
            return;
        }

        this.title = _title;
        this.message = _message;

        clearExtensionViews();

        // Drops the dialog's padding so the extension spans the full dialog width.
        dialogView.setPaddingRelative(0, 0, 0, 0);
        extensionLayout = dialogView.findViewById(R.id.layoutExtension);
        for (View extensionView : views) {
            if (extensionView != null) {
                extensionViews.add(extensionView);
                extensionLayout.addView(extensionView);
            }
        }
        show(ANCHOR_MODE_ABOVE);
    }

    /**
     * Returns silently unless the container exists, the title is non-empty and the message is
     * non-null, holding either text or extension views; for example, title "Hi" with message ""
     * and no extensions shows nothing.
     */
    public final void show(int anchorMode) {
        if (host.container == null || title == null || title.isEmpty() || (message == null || (message.isEmpty() && extensionViews.isEmpty()))) return;
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);

        // Marks the dialog as shown so its buttons can dismiss it.
        state = 0;
        host.prepareShow();

        detachViews();

        titleView.setText(title);
        messageView.setText(message);

        host.container.addView(overlay);
        host.container.addView(dialogView);
        host.container.addView(host.bottomTriangle);

        // Placement waits for the next layout pass, because the new views report zero sizes until
        // they are measured.
        host.container.getViewTreeObserver().addOnGlobalLayoutListener(new PositionDialogListener(this, anchorMode));
    }

    /**
     * When the host is disabled or has no container, returns early and leaves every view field
     * null.
     */
    public DrataDex(MonsterController _host) {
        host = _host;

        if (!host.enabled) return;
        if (host.container == null) return;

        themedContext = new ContextThemeWrapper(Application.getContext(), R.style.AppTheme);

        dialogView =
                LayoutInflater.from(themedContext).inflate(R.layout.monster_dialog_simple, null);
        monsterImage = dialogView.findViewById(R.id.ivMonster);
        titleView = dialogView.findViewById(R.id.tvTitle);
        messageView = dialogView.findViewById(R.id.tvMessage);
        bottomTriangle = dialogView.findViewById(R.id.bottomTriangle);
        bottomTriangle.setVisibility(View.GONE);
        primaryButton = dialogView.findViewById(R.id.btPrimary);
        secondaryButton = dialogView.findViewById(R.id.btSecondary);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        // A full-size tinted layer added below the dialog; being clickable with a no-op listener,
        // it consumes taps outside the dialog so they do not reach views underneath.
        overlay = new RelativeLayout(themedContext);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(params);
        overlay.setBackgroundColor(ContextCompat.getColor(themedContext, R.color.dark_slate_blue_50));
        overlay.setClickable(true);
        overlay.setOnClickListener(new NoOpClickListener());

        animator = new ViewAnimator(themedContext);
    }
}
