package animation;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Moves a dragged view to a point of the screen, then tells its callback.
 */
public final class MoveAnimator {
    private final ViewAnimator animator;

    public MoveAnimator(Activity activity) {
        this.animator = new ViewAnimator(activity);
    }

    public void animateTo(View view, float x, float y, int delay, int duration,
                          Animator.AnimatorListener endCallback, Interpolator interpolator) {
        // With a null view nothing moves and the callback is never called.
        animator.moveToWith(view, x, y, delay, duration, endCallback, interpolator);
    }
}
