package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a drag that went back: the dragged copy goes away and the slot shows again.
 */
public final class AppChooserResetCallback extends AnimatorListenerAdapter {
    private final AppChooserActivity.AppSlot slot;
    private final View dragView;

    public AppChooserResetCallback(AppChooserActivity.AppSlot slot, View dragView) {
        this.slot = slot;
        this.dragView = dragView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dragView.setVisibility(View.GONE);
        slot.itemView.setVisibility(View.VISIBLE);
    }
}
