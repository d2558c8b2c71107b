package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import colors.ColorTransition;

/**
 * The meteor flying across the speed-test screen while a stage of the test runs: a head with a
 * fading tail whose length follows the value, in the colour of the current rating.
 */
public class Meteor extends View {
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private int gradientColor = 0x00FFFFFF;
    private int value = 1;
    /**
     * Length of a colour fade in ms.
     */
    private int colorAnimationTime = 300;
    private ValueAnimator colorAnimator;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
        headPaint.setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        headPaint.setColor(color);
        invalidate();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    /** The tail length, from 1 (a short tail) upwards. */
    public void setValue(int value) {
        // Values below 1 become 1, so the tail never gets a negative length.
        this.value = Math.max(1, value);
        invalidate();
    }

    public void setColorAnimationTime(int millis) {
        this.colorAnimationTime = millis;
    }

    /** Fades the meteor's colours to the given colour. */
    public void tintTo(int newColor) {
        // Cancels any fade in progress; the new fade starts from the colour reached so far.
        stop();
        final ColorTransition transition = new ColorTransition(color, newColor);
        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(colorAnimationTime);
        colorAnimator.addUpdateListener(animation -> {
            int c = transition.evaluate(animation.getAnimatedFraction());
            setColor(c);
            // The tail's far end has the same colour with alpha cleared, so it fades to
            // transparent. E.g. 0xFF33AA00 gives 0x0033AA00.
            setGradientColor(c & 0x00FFFFFF);
        });
        colorAnimator.start();
    }

    /** Stops a running colour change where it is. */
    public void stop() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
    }

    /** Back to a short tail, in place. */
    public void reset() {
        // The current colour is kept.
        stop();
        value = 1;
        setTranslationX(0f);
        setTranslationY(0f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The head is a circle as tall as the view, at its right edge. E.g. with height 20 and
        // value 3, the radius is 10 and the tail starts 60 left of the head centre, clamped at 0.
        float radius = getHeight() / 2f;
        float headX = getWidth() - radius;
        float tailStart = Math.max(0f, headX - radius * 2 * value);
        // Rebuilt on each draw, because its ends depend on the size and the value.
        tailPaint.setShader(new LinearGradient(tailStart, 0, headX, 0, gradientColor, color, Shader.TileMode.CLAMP));
        // The tail is half the view's height, centred vertically.
        canvas.drawRect(tailStart, radius / 2, headX, radius * 1.5f, tailPaint);
        canvas.drawCircle(headX, radius, radius, headPaint);
    }
}
