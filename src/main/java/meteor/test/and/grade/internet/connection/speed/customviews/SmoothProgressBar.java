package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import colors.ColorTransition;

/**
 * This class extends {@link ProgressBar} and can animate the color change.
 * {@link #setColor(int)} defines the initial color of the ProgressBar.
 * {@link #animateColor(int)} animates the color change from whatever color
 * it is currently to the new color.
 *
 * @see android.widget.ProgressBar
 *
 */
public class SmoothProgressBar extends ProgressBar {

    public int colorChangeDuration = 900;
    public int color = 0;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cross-fades the progress drawable's tint from the stored color to newColor over
     * colorChangeDuration ms.
     */
    public final void animateColor(int newColor) {

        if (newColor == color) return;

        final ColorTransition transition = new ColorTransition(color, newColor);

        // The animator yields a 0 to 1 fraction, which the transition maps to the in-between
        // color.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(colorChangeDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //noinspection deprecation
                getProgressDrawable().mutate().setColorFilter(transition
                        .evaluate(animation.getAnimatedFraction()), PorterDuff.Mode.SRC_ATOP);
            }
        });

        animator.start();

        // The field holds the target at once, so a call during a running animation starts from the
        // target, not the shown color.
        color = newColor;
    }

    public void setColor(int newColor) {

        // color starts at 0, so setColor(0) applies no filter on a fresh bar.
        if (newColor == color) return;

        color = newColor;

        //noinspection deprecation
        getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        invalidate();
    }

    public void setColorChangeAnimationDuration(int ms) {
        if (ms == colorChangeDuration) return;
        colorChangeDuration = ms;
    }
}
