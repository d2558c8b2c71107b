package holidays;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One falling snow flake of the holiday decorations: its view and the animators that move it.
 */
public final class HolidayFlake {
    public final View view;
    /**
     * These are the infinite animators that move the view, and they run until cancelled.
     */
    public final List<ValueAnimator> animators = new ArrayList<>();

    public HolidayFlake(View view) {
        this.view = view;
    }
}
