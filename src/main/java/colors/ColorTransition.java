package colors;

import android.animation.ArgbEvaluator;

/**
 * The colours between two colours, for a fraction of the way from the first to the second.
 */
public final class ColorTransition {
    /**
     * One evaluator is shared by all instances, since ArgbEvaluator keeps no state between calls.
     */
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private final int from;
    private final int to;

    public ColorTransition(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Fraction 0 returns from and 1 returns to; the evaluator returns an Object, hence the cast.
     */
    public int evaluate(float fraction) {
        return (Integer) EVALUATOR.evaluate(fraction, from, to);
    }
}
