/*
 * show adds twelve small white ovals at random x positions to the container. It gives each one an
 * endlessly repeating animator that drops it from just above the top edge to the container's
 * height. Each view and its animator are kept together as a HolidayFlake in the flakes list.
 */
package holidays;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Snow flakes falling over a screen during the holidays, drawn on top of the given container.
 */
public final class HolidayDecorations {
    private static final int FLAKE_COUNT = 12;

    public final ViewGroup container;
    public final List<HolidayFlake> flakes = new ArrayList<>();
    private final Random random = new Random();

    public HolidayDecorations(ViewGroup container) {
        this.container = container;
    }

    /** Adds the flakes to the container, if they are not shown yet, and starts them falling. */
    public void show() {
        if (!flakes.isEmpty()) {
            return;
        }
        // Before layout the container measures 0; clamping to 1 keeps random.nextInt from
        // receiving 0, which it rejects, so the flakes then all start at x 0.
        int width = Math.max(container.getWidth(), 1);
        final int height = Math.max(container.getHeight(), 1);
        float density = container.getResources().getDisplayMetrics().density;
        for (int i = 0; i < FLAKE_COUNT; i++) {
            // The diameter is 4 to 9 dp, since nextInt(6) yields 0 to 5; at density 2.0 a roll of
            // 3 gives (4 + 3) * 2 = 14 px.
            int size = (int) ((4 + random.nextInt(6)) * density);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            final View view = new View(container.getContext());
            view.setBackground(shape);
            view.setX(random.nextInt(width));
            container.addView(view, new FrameLayout.LayoutParams(size, size));
            final HolidayFlake flake = new HolidayFlake(view);
            // Starting at -size places the flake fully above the top edge, so it enters the screen
            // unseen.
            ValueAnimator fall = ValueAnimator.ofFloat(-size, height);
            fall.setDuration(4000 + random.nextInt(4000));
            fall.setStartDelay(random.nextInt(3000));
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.addUpdateListener(animation -> view.setY((Float) animation.getAnimatedValue()));
            flake.animators.add(fall);
            flakes.add(flake);
            fall.start();
        }
    }
}
