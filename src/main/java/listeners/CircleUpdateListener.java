package listeners;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Moves a speed circle's arc to the animated angle and redraws it.
 */
public final class CircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Circle circle;

    public CircleUpdateListener(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must animate floats, or this cast throws. invalidate redraws the arc at the
        // new angle.
        circle.angle = (Float) animation.getAnimatedValue();
        circle.invalidate();
    }
}
