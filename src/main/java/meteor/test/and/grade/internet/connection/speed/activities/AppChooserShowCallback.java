package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a drag onto a slot: the dragged copy goes away and the slot shows the app it now holds.
 */
public final class AppChooserShowCallback extends AnimatorListenerAdapter {
    private final AppChooserActivity.AppSlot slot;
    private final View dragView;

    public AppChooserShowCallback(AppChooserActivity.AppSlot slot, View dragView) {
        this.slot = slot;
        this.dragView = dragView;
    }

    /**
     * Runs once the drop animation ends. The dragged copy is hidden first, then the slot is
     * rebound from its current item and shown again.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        dragView.setVisibility(View.GONE);
        slot.bind(slot.item);
        slot.itemView.setVisibility(View.VISIBLE);
    }
}
