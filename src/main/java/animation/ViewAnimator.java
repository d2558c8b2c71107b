/*
 * Animates a view's X and Y properties together to target values, using one AnimatorSet per call.
 * moveTo and animate use the shared interpolator field, while moveToWith takes its own.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Moves views to a position on screen with property animations.
 */
public final class ViewAnimator {
    public final Context context;
    /**
     * Read at each call, so changing it affects only animations started afterwards.
     */
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ViewAnimator(Context context) {
        this.context = context;
    }

    public void moveTo(View view, float x, float y, int delay, int duration) {
        moveToWith(view, x, y, delay, duration, null, interpolator);
    }

    public void moveToWith(View view, float x, float y, int delay, int duration,
                           Animator.AnimatorListener listener, Interpolator interpolator) {
        // A null view is ignored, and no listener is called.
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Both axes run together with the same delay, duration and interpolator.
        set.playTogether(ObjectAnimator.ofFloat(view, View.X, x), ObjectAnimator.ofFloat(view, View.Y, y));
        // Delay and duration are in milliseconds.
        set.setStartDelay(delay);
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** Slides the view horizontally to x. */
    public void animate(View view, float x, int duration, Animator.AnimatorListener listener) {
        // The Y target is the view's Y as read now, so only X changes. This needs a non-null view,
        // unlike moveToWith.
        moveToWith(view, x, view.getY(), 0, duration, listener, interpolator);
    }
}
