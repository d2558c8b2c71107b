/*
 * Places a newly shown dialog once layout has measured it, then starts the host controller's
 * transition. It deregisters itself on its first call, so it runs once for each show. With an
 * anchorView, it puts the dialog just above the anchor and slides the pointer across it. Without
 * one, it places the dialog by anchorMode. It then works out the monster image's position in
 * container coordinates and passes it to the host's animators.
 */
package dratadex;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.ui2.UiUtils;

public final class PositionDialogListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DrataDex dialog;
    public final int anchorMode;

    public PositionDialogListener(DrataDex dialog, int anchorMode) {
        this.dialog = dialog;
        this.anchorMode = anchorMode;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first; otherwise every later layout pass would reposition the dialog and add
        // another anchor overlay.
        dialog.host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int containerHeight = dialog.host.container.getMeasuredHeight();

        if (dialog.anchorView != null) {
            dialog.anchorOverlay = new View(dialog.themedContext);

            int anchorWidth = dialog.anchorView.getWidth();
            int anchorHeight = dialog.anchorView.getHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(anchorWidth, anchorHeight);
            dialog.anchorOverlay.setLayoutParams(params);
            dialog.anchorOverlay.setBackgroundColor(Color.TRANSPARENT);

            int[] xy = new int[2];
            // Screen coordinates of the anchor, applied directly as the transparent overlay's
            // position in the container.
            dialog.anchorView.getLocationOnScreen(xy);
            dialog.anchorOverlay.setX(xy[0]);
            dialog.anchorOverlay.setY(xy[1]);

            dialog.host.container.addView(dialog.anchorOverlay);

            // Puts the dialog's bottom above the anchor's top, less a quarter of the triangle
            // height, and clamps it at 0; for example anchor y 900, dialog 400 and triangle 30
            // give 900 - 400 - 7 = 493.
            float dialogY = (xy[1] - dialog.dialogView.getHeight()) - (int) (dialog.bottomTriangle.getHeight() / 4.0f);
            if (dialogY < 0) {
                dialogY = 0;
            }
            dialog.dialogView.setY(dialogY);


            // Starts the pointer at the dialog's right inner edge, less the pointer width and 10
            // dp.
            dialog.bottomTriangle.setX(dialog.dialogView.getX() + dialog.dialogView.getWidth() - dialog.dialogView.getPaddingRight() - dialog.bottomTriangle.getWidth() - UiUtils.dpToPx(dialog.themedContext, 10));

            // Target is 1.5 × width / 3.4 from the anchor's left edge; a 340 px wide anchor gives
            // xSpan 100 and targetX = anchor x + 150.
            float xSpan = anchorWidth / 3.4f;
            float targetX = xy[0] + ((xSpan / 2.0f) * 3);

            dialog.animator.moveTo(
                    dialog.bottomTriangle,
                    targetX,
                    dialog.bottomTriangle.getY(),
                    0,
                    200);
        } else {
            int dialogHeight = dialog.dialogView.getHeight();
            int dialogY;
            switch (anchorMode) {
                case DrataDex.ANCHOR_MODE_BELOW:
                    // Example with container 1000 and dialog 400: BELOW gives 600
                    // (bottom-aligned), and the default gives 300 (centred).
                    dialogY = containerHeight - dialogHeight;
                    break;
                default:
                    dialogY = (containerHeight / 2) - (dialogHeight / 2);
            }

            dialog.dialogView.setY(dialogY);
        }

        MonsterController host = dialog.host;
        float monsterWidth = (dialog.monsterImage != null) ? dialog.monsterImage.getWidth() : 0.0f;
        // The monster image is a child of dialogView, so the dialog's offset and left padding are
        // added to get its position in the container; without the image or dialog view, no host
        // animation starts.
        PointF src = (dialog.monsterImage != null && dialog.dialogView != null) ? new PointF(dialog.monsterImage.getX() + dialog.dialogView.getX() + dialog.dialogView.getPaddingLeft(), dialog.monsterImage.getY() + dialog.dialogView.getY()) : null;
        if (src != null) {
            host.shown = true;
            host.viewAnimator.moveTo(host.backdrop, host.backdrop.getX(), host.hiddenY, 0, 100);
            host.viewAnimator.moveTo(host.dialogLayer, 0.0f, host.hiddenY, 0, 100);
            host.triangleAnimator.animate(host.bottomTriangle, monsterWidth, 100, new ControllerEndListener(host, src));
        }
    }
}
