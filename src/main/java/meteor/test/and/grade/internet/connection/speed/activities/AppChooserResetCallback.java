package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import choices.AppItem;

/**
 * Ends a drag that took an app out of its slot: the dragged copy goes away, the emptied slot shows
 * again and the app goes back into the grid.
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
        // The dragged copy is hidden and the slot shown again even when there is no app to put
        // back.
        dragView.setVisibility(View.GONE);
        slot.itemView.setVisibility(View.VISIBLE);
        // The app taken out of its slot goes back into the grid, where the drag view flew to.
        AppChooserActivity activity = (AppChooserActivity) dragView.getContext();
        // The drag view's context must be an AppChooserActivity, or the cast above throws
        // ClassCastException.
        AppItem item = activity.dragSlot.item;
        // With no app in the drag slot, only the views are reset.
        if (item != null) {
            // The app is unmarked as chosen before it goes back into the grid.
            item.chosen = false;
            AppChooserActivity.addAppToGrid(activity, item);
            activity.dragSlot.bind(null);
            activity.dragSlot.state = AppChooserActivity.SlotState.CHOSEN;
            activity.dragSlot.item = null;
        }
    }
}
