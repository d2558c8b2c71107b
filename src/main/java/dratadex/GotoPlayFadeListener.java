/*
 * When the animation it listens to ends, starts a 200 ms fade of the rating view's Play text to
 * full opacity.
 */
package dratadex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Fades the Google Play text back in
 */
public final class GotoPlayFadeListener extends AnimatorListenerAdapter {
    public final RatingView owner;

    public GotoPlayFadeListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.gotoPlayText.animate().alpha(1.0f).setDuration(200).start();
    }
}
