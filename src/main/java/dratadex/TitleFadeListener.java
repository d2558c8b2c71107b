package dratadex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Restores title text and fades in
 */
public final class TitleFadeListener extends AnimatorListenerAdapter {
    public final DrataDex dialog;

    public TitleFadeListener(DrataDex dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Sets the text while still faded out, then fades it in to full alpha over 200 ms; the
        // view keeps its animator, so this listener is taken off it first.
        dialog.titleView.setText(dialog.title);
        dialog.titleView.animate().setListener(null).alpha(1.0f).setDuration(200).start();
    }
}
