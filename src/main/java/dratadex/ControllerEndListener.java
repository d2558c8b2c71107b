package dratadex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;

/**
 * After the bubble's triangle has moved, puts the helper's monster where the dialog shows it.
 */
public final class ControllerEndListener extends AnimatorListenerAdapter {
    private final MonsterController controller;
    private final PointF target;

    public ControllerEndListener(MonsterController controller, PointF target) {
        this.controller = controller;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The monster view is null until attach(), and the animation can end before that.
        if (controller.monsterView != null) {
            controller.monsterView.setX(target.x);
            controller.monsterView.setY(target.y);
        }
    }
}
