/*
 * Draws a circular gauge: a thin full ring, and a thicker arc from the top whose sweep shows a
 * value, with an optional top label, centred value text and a unit below it. Values pass through
 * toSweepAngle, which maps minValue..maxValue onto 0..360 degrees. setValue jumps straight to the
 * new angle, while animateValue runs an animator from the current angle with an
 * anticipate-overshoot curve. Both refresh valueText and the content description first, and onDraw
 * reads only angle, valueText and the sizes stored by onMeasure. In inverted mode smaller values
 * give larger arcs, and the arc colour can be set at once or faded through a ColorTransition.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;

import styleable.ApiHelper;

import app.ui2.UiUtils;

import androidx.core.content.res.ResourcesCompat;

import colors.ColorTransition;

import listeners.CircleUpdateListener;

public class Circle extends View {
    public int color = -1;
    public int colorChangeDuration = 900;
    public String label = "";
    public int labelOffsetTop = 8;
    public int labelTextSize = 16;
    public String unit = "";
    public Paint arcPaint;
    public Paint textPaint;
    public float arcStrokeWidth = 20.0f;
    /**
     * Last value given to setValue or animateValue, used for the displayed text; in inverted mode
     * a non-positive value is stored as 0.
     */
    public float currentValue;
    /**
     * Threshold for inverted mode in animateValue: values at or below it fill the whole circle.
     */
    public float maxAwesomeValue = 100.0f;
    public float maxValue = 360.0f;
    public float minValue = 0.0f;
    /**
     * Measured width and height from onMeasure; the centre is half of each, and while either is 0
     * nothing is drawn.
     */
    public float c_x;
    public float c_y;
    public float radius = 0.0f;
    public int textColor = -1;
    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    public String numberPattern = "0.0";
    /**
     * Sweep in degrees, 0 to 360, that onDraw renders; animateValue starts its animation from this
     * value.
     */
    public float angle;
    public int fontResId = 0;
    public Interpolator interpolator;
    public float padding = 10.0f;
    public ValueAnimator valueAnimator;
    public boolean showInvertedValue = false;
    public boolean showValueLabel = true;
    public String valueText;
    public int valueTextSize = 26;
    public int valueLabelOffset = 20;


    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ApiHelper.circleAttrs, 0, 0);

        // In the layout editor attributes are not read, so the field defaults stay in effect.
        if (!isInEditMode()) {
            try {
                color = typedArray.getColor(0, -1);
                textColor = typedArray.getColor(7, -1);

                minValue = typedArray.getInteger(3, 0);
                maxValue = typedArray.getInteger(2, 360);
                unit = typedArray.getString(12);
                if (unit == null) {
                    unit = "";
                }
                fontResId = typedArray.getResourceId(8, 0);

                // Must follow reading minValue and maxValue, because toSweepAngle maps the initial
                // value through that range.
                angle = toSweepAngle(typedArray.getInteger(13, 0));

                valueTextSize = typedArray.getDimensionPixelSize(11, UiUtils.dpToPx(context, 26));
                labelTextSize = typedArray.getDimensionPixelSize(9, UiUtils.dpToPx(context, 16));
                // unitTextSize and strokeWidth are declared further down, but Java runs every
                // field initializer before this body, so these assignments win.
                unitTextSize = typedArray.getDimensionPixelSize(10, UiUtils.dpToPx(context, 12));

                strokeWidth = UiUtils.dpToPx(context, 1);
                arcStrokeWidth = UiUtils.dpToPx(context, 8);
                padding = UiUtils.dpToPx(context, 4);
                label = typedArray.getString(1);
                showValueLabel = typedArray.getBoolean(6, true);
                showInvertedValue = typedArray.getBoolean(5, false);
                labelOffsetTop = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);
                String str = typedArray.getString(4);
                if (!TextUtils.isEmpty(str)) {
                    numberPattern = str;
                }

                // Rebuilt so a pattern attribute replaces the default; an empty or missing
                // attribute keeps "0.0".
                numberFormat = new DecimalFormat(numberPattern);
            } finally {
                typedArray.recycle();
            }
        }
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the round cap gives the arc rounded ends.
        arcPaint = new Paint(1);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(this.strokeWidth);
        arcPaint.setColor(this.color);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.valueTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (this.fontResId > 0) {
            textPaint.setTypeface(ResourcesCompat.getFont(getContext(), this.fontResId));
        }

        // Both branches give an anticipate-overshoot curve; API 21 and up load the platform
        // resource.
        if (Build.VERSION.SDK_INT >= 21) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    public final void animateColorChange(int c, int time) {
        int mPrColor = color;
        // Same colour means no animator is created.
        if (mPrColor == c) {
            return;
        }
        final ColorTransition transition = new ColorTransition(mPrColor, c);
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(time);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The fraction runs from 0 to 1 over the duration, and setColor repaints the arc
                // on each frame.
                Circle.this.setColor(transition.evaluate(valueAnimator.getAnimatedFraction()));
            }
        });
        ofFloat.start();
    }

    public final void animateValue(float newValue) {
        // Negative values are ignored unless inverted mode is on.
        if (newValue < 0.0f && !showInvertedValue) {
            return;
        }
        currentValue = newValue;
        float tmpValue = newValue;
        float fTmp1;
        // Inverted example with maxValue 360: newValue 0 becomes 100000, so fTmp1 is 360 minus
        // 100000, which is negative and is replaced by 2, giving a 2 degree arc while the text
        // shows 0.
        if (newValue <= 0.0f && showInvertedValue) {
            tmpValue = 100000;
            currentValue = 0.0f;
        }

        updateContentDescription();
        if (showInvertedValue) {
            fTmp1 = maxValue - tmpValue;
        } else {
            fTmp1 = tmpValue;
        }
        // Any result at or below 0 becomes 2 so a sliver of arc stays. With range 0..360, 50 maps
        // to 50 degrees. Inverted with maxAwesomeValue 100: 30 gives the full 360, while 150 gives
        // 360 minus 150 plus 100, so 310 degrees.
        if (fTmp1 <= 0.0f) {
            fTmp1 = 2.0f;
        } else if (showInvertedValue) {
            float f = tmpValue;
            if (f > maxAwesomeValue) {
                fTmp1 = (maxValue - f) + maxAwesomeValue;
            } else {
                fTmp1 = maxValue;
            }
        }
        float angle = toSweepAngle(fTmp1);
        ValueAnimator valueAnimator = this.valueAnimator;
        // A running animation is stopped first so two animators don't drive the same view.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.valueAnimator.end();
            this.valueAnimator.cancel();
        }
        // Starts from the angle field's value at call time; each frame is handed to
        // CircleUpdateListener.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(this.angle, angle);
        this.valueAnimator = valueAnimator1;
        valueAnimator1.setDuration(950);
        this.valueAnimator.setInterpolator(this.interpolator);
        this.valueAnimator.addUpdateListener(new CircleUpdateListener(this));
        this.valueAnimator.start();
    }

    // Maps a value in [minValue, maxValue] to a sweep angle in degrees.
    public final float toSweepAngle(float f) {
        // Clamps to 0..maxValue first, then raises values below minValue. Example: range 0..200
        // and input 50 give 50 * 360 / 200 = 90 degrees.
        if (f < 0.0f) {
            f = 0.0f;
        }
        float f2 = this.maxValue;
        if (f > f2) {
            f = f2;
        }
        float f3 = this.minValue;
        float f4 = f2 - f3;
        // Equal minimum and maximum from attributes would divide by zero; a range of 1 is used
        // instead.
        if (f4 == 0.0f) {
            f4 = 1.0f;
        }
        if (f < f3) {
            f = f3;
        }
        return ((f - f3) * 360.0f) / f4;
    }

    public final void updateContentDescription() {
        float f = this.currentValue;
        // Negative values show as a dash.
        if (f < 0) {
            valueText = "-";
        } else {
            // In inverted mode a value within 0.1 of zero shows the infinity sign when no text was
            // set yet, and "0.0" otherwise.
            if (showInvertedValue && f > -0.1f && f < 0.1f) {
                if (valueText == null) {
                    valueText = "\u221e";
                } else {
                    valueText = "0.0";
                }
            } else if (f >= 100.0f) {
                valueText = numberFormat.format(f);
            } else {
                valueText = numberFormat.format(f);
            }
        }
        this.setContentDescription(valueText + " " + unit);
    }

    public int getColor() {
        return this.color;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getRadius() {
        // Outer radius: the stored radius plus half the arc stroke width.
        return arcStrokeWidth / 2.0f + radius;
    }

    /**
     * Returns the sweep angle in degrees, not currentValue.
     */
    public float getValue() {
        return angle;
    }

    public String getUnit() {
        return this.unit;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.c_x != 0.0f && this.c_y != 0.0f) {
            // The ring uses the thin strokeWidth; arcPaint is shared, so its width is switched to
            // arcStrokeWidth for the arc and back afterwards, keeping the next frame's ring thin.
            canvas.drawCircle(this.c_x / 2.0f, this.c_y / 2.0f, radius - this.padding, arcPaint);
            arcPaint.setStrokeWidth(arcStrokeWidth);
            float f = this.c_x / 2.0f;
            float f2 = this.c_y / 2.0f;
            float f3 = this.radius;
            float f4 = this.padding;
            // Starts at -90 degrees, the top, and sweeps clockwise; a zero angle draws 1 degree so
            // the round cap still shows a dot.
            canvas.drawArc(new RectF((f - f3) + f4, (f2 - f3) + f4, (f + f3) - f4, (f2 + f3) - f4), -90.0f, (angle <= 0.0f ? 1 : angle), false, this.arcPaint);
            arcPaint.setStrokeWidth(strokeWidth);
            if (!(label == null || label.isEmpty())) {
                textPaint.setTextSize(labelTextSize);
                canvas.drawText(label, this.c_x / 2.0f, this.padding + ((float) labelOffsetTop), this.textPaint);
            }

            if (showValueLabel && valueText != null) {
                textPaint.setTextSize(valueTextSize);
                // textPaint is shared, so from here on every text it draws, the label included on
                // later frames, uses the bold default typeface instead of any attribute font.
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);

                // The value sits padding pixels below the centre, and the unit valueLabelOffset
                // pixels lower still.
                canvas.drawText(valueText, this.c_x / 2.0f, this.c_y / 2.0f + padding, textPaint);
                textPaint.setTextSize(unitTextSize);
                canvas.drawText(unit, this.c_x / 2.0f, this.c_y / 2.0f + padding + valueLabelOffset, textPaint);
            }
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int sizeW = MeasureSpec.getSize(i);
        int sizeH = MeasureSpec.getSize(i2);
        this.c_x = (float) sizeW;
        this.c_y = (float) sizeH;
        // Wider than tall: the radius is half the height. Otherwise it is half the width less
        // padding and 15dp, so a width of 300 gives 150 minus both.
        if (sizeW > sizeH) {
            this.radius = ((float) sizeH) / 2.0f;
        } else {
            this.radius = (((float) sizeW) / 2.0f) - padding - UiUtils.dpToPx(getContext(), 15);
        }
        this.postInvalidate();
        // Takes the full sizes from the measure specs whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(i), MeasureSpec.getSize(i2));
        super.onMeasure(i, i2);
        invalidate();
    }


    /**
     * Called on every frame of animateColorChange; the paint check skips calls made before the
     * paint exists.
     */
    public void setColor(int color) {
        this.color = color;
        Paint paint = arcPaint;
        if (paint != null) {
            paint.setColor(color);
            postInvalidate();
        }
    }

    /**
     * Rejects negatives and any value not above minValue, so a range set through these setters is
     * never empty.
     */
    public void setMaxValue(float value) {
        if (value < 0.0f) {
            throw new IllegalArgumentException("maxValue: " + value + " < 0");
        } else if (value < this.minValue) {
            throw new IllegalArgumentException("maxValue: " + value + " + < mMinValue: " + this.minValue);
        } else if (value == this.minValue) {
            throw new IllegalArgumentException("maxValue" + value + " == mMinValue: " + this.minValue);
        } else {
            this.maxValue = value;
        }
    }

    /**
     * The new minimum must be non-negative and below maxValue.
     */
    public void setMinValue(float value) {
        if (value < 0.0f) {
            throw new IllegalArgumentException("minValue: " + value + " < 0");
        } else if (value > this.maxValue) {
            throw new IllegalArgumentException("minValue: " + value + " > mMaxValue: " + this.maxValue);
        } else if (value == this.maxValue) {
            throw new IllegalArgumentException("minValue: " + value + " == mMaxValue: " + this.maxValue);
        } else {
            this.minValue = value;
        }
    }

    /**
     * Only changes the paint; no redraw is requested here.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        Paint paint = this.textPaint;
        if (paint != null) {
            paint.setColor(color);
        }
    }

    /**
     * Sets the arc at once, without animation; negatives are ignored even in inverted mode.
     * Inverted with maxValue 360: value 60 draws 300 degrees.
     */
    public void setValue(float value) {
        if (value < 0.0f) {
            return;
        }
        currentValue = value;
        updateContentDescription();

        if (showInvertedValue) {
            value = maxValue - value;
        }

        this.angle = toSweepAngle(value);
        postInvalidate();
    }

    public float strokeWidth = 5.0f;
    public int unitTextSize = 12;

    /**
     * Uses the duration from setColorChangeAnimationTime, 900 ms by default.
     */
    public final void animateToColor(int c) {
        animateColorChange(c, colorChangeDuration);
    }


    public void setColorChangeAnimationTime(int i) {
        colorChangeDuration = i;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the threshold read by the inverted branch of animateValue.
     */
    public void setMaxAwesomePingValue(float f) {
        maxAwesomeValue = f;
    }

    /**
     * The format must be a DecimalFormat, or the cast throws ClassCastException.
     */
    public void setNumberFormat(Format format) {
        numberFormat = (DecimalFormat) format;
    }


    /**
     * Read by the next setValue or animateValue; the current arc is not redrawn.
     */
    public void setShowInvertedValue(boolean showInvertedValue) {
        this.showInvertedValue = showInvertedValue;
    }

    public void setShowValueLabel(boolean showValueLabel) {
        this.showValueLabel = showValueLabel;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
