/*
 * Draws a horizontal slider with one dot per label, a track highlighted up to a movable thumb, and
 * the labels centred under their dots; a tap selects the label whose slice is under the finger.
 * onMeasure turns the view size into dot positions and puts the thumb on the selected dot, and
 * onDraw reads that shared state (points, value, thumbX, rippleRadius). animateToValue chains
 * three 110 ms animations (ripple, thumb slide, ripple back) that update thumbX and rippleRadius,
 * then reloads the listener's history if its stored value differs. setValue moves the thumb
 * without animation or notification.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.res.ResourcesCompat;

import logging.ErrorLogger;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import speedtest.ui.HistoryFragment;

import api.ApiHelper;

import callbacks.TimeSliderListener;

import app.ui2.UiUtils;

public class TimeSlider extends View implements View.OnTouchListener {

    /**
     * Used when the layout gives no android:entries; the label count sets the number of dots.
     */
    public static final CharSequence[] DEFAULT_LABELS = new String[] {"Today", "1 week", "1 month", "3 months"};
    public static final int DEFAULT_FOREGROUND_COLOR = Color.parseColor("#FF213453");
    public int fontId = R.font.oxygen;

    /**
     * Zero until onMeasure runs; animateToValue, setValue and onDraw check them to know whether
     * points hold coordinates.
     */
    public float height = 0;
    public float width = 0;
    public Paint paint;
    public int color = Color.WHITE;
    public int foregroundColor = DEFAULT_FOREGROUND_COLOR;

    /**
     * Sized to the label count in the constructor, but its entries are created only in onMeasure.
     */
    public PointF points[];
    public int dotRadius = 0;
    public int padding = 0;
    public int textSize = 10;
    public CharSequence[] labels = DEFAULT_LABELS;

    /**
     * Index into labels and points; animateToValue and setValue reject indices outside
     * 0..points.length-1.
     */
    public int value = 0;
    public TimeSliderListener listener;
    /**
     * onDraw treats the thumb as resting on the selected dot when thumbX is within 0.5 px of that
     * dot's x.
     */
    public float thumbX = 0;
    public float rippleRadius = 0;
    public boolean enabled = true;

    public ValueAnimator rippleAnimator;
    public ValueAnimator thumbAnimator;
    public Interpolator interpolator;

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.entries });
        try {
            CharSequence[] entries = a.getTextArray(0);
            if (entries != null)
                labels = entries;
            points = new PointF[labels.length];
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
        finally
        {
            a.recycle();
        }

        // Indices of ApiHelper.timeSliderAttributes read below: 0 value, 1 color, 2 foreground
        // color, 3 font, 4 text size.
        final TypedArray b = context.getTheme().obtainStyledAttributes(
                attrs,
                ApiHelper.timeSliderAttributes,
                0, 0);
        try {
            color = b.getColor(1, Color.WHITE);
            foregroundColor = b.getColor(2, DEFAULT_FOREGROUND_COLOR);
            value = b.getInteger(0, 0);
            // Replaced in onMeasure by the R.dimen.small size.
            textSize = b.getInteger(4, 10);
            fontId = b.getInteger(3, R.font.oxygen);
        } finally {
            b.recycle();
        }

        setOnTouchListener(this);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiUtils.dpToPx(getContext(), 3));
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        else
            interpolator = new AccelerateDecelerateInterpolator();
    }

    public final void animateToValue(final int newValue)
    {
        // Repeated or out-of-range indices start no animation.
        if (value == newValue || newValue < 0 || newValue > points.length - 1)
            return;

        // Stored before animating, so onDraw already targets the new dot while thumbX lags; the
        // enlarged dot stays hidden until the thumb arrives.
        value = newValue;

        // Unmeasured view: only value changes, and onMeasure later puts thumbX on the new dot.
        if (height == 0 && width == 0)
            return;

        // Stage one raises rippleRadius from 0 to padding−dotRadius; its end starts the thumb
        // slide.
        rippleAnimator = ValueAnimator.ofFloat((float)0, (float)(padding- dotRadius));
        rippleAnimator.setDuration(110);
        rippleAnimator.setInterpolator(interpolator);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rippleRadius = (float)animator.getAnimatedValue();
                postInvalidate();
            }
        });

        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                // Starts from the current thumbX, so the slide begins wherever the thumb is, even
                // part-way through an earlier slide.
                thumbAnimator = ValueAnimator.ofFloat(thumbX, points[newValue].x);
                thumbAnimator.setDuration(110);
                thumbAnimator.setInterpolator(interpolator);


                thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        thumbX = (float)animator.getAnimatedValue();
                        postInvalidate();
                    }
                });

                thumbAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        postInvalidate();

                        // Stage three returns rippleRadius to 0, so the selected dot (radius
                        // padding−rippleRadius) grows from dotRadius to padding, e.g. with padding
                        // 36 px and dotRadius 21 px, from 21 to 36.
                        rippleAnimator = ValueAnimator.ofFloat((float)(padding - dotRadius), (float)0);
                        rippleAnimator.setDuration(110);
                        rippleAnimator.setInterpolator(interpolator);
                        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                rippleRadius = (float)animator.getAnimatedValue();
                                postInvalidate();
                            }
                        });

                        rippleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);

                                // The listener is the history screen; reload it only when the period changed
                                if (listener != null) {
                                    // The cast requires the listener to be a HistoryFragment.
                                    HistoryFragment fragment = (HistoryFragment) listener;
                                    // Compares with value at animation end rather than newValue,
                                    // so after quick taps the first chain to finish loads the
                                    // latest selection and later chains skip the reload.
                                    if (fragment.sliderValue != value) {
                                        fragment.sliderValue = value;
                                        fragment.loadHistory();
                                    }
                                }
                            }
                        });

                        rippleAnimator.start();
                    }
                });

                thumbAnimator.start();
            }
        });

        rippleAnimator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (height == 0 || width == 0)
            return;

        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.STROKE);

        // Background track from the first to the last dot x, at the common dot height
        // padding+dotRadius.
        canvas.drawLine(padding* 2, padding+ dotRadius, width - padding* 2, padding+ dotRadius, paint);

        paint.setColor(foregroundColor);
        paint.setStyle(Paint.Style.FILL);

        for (PointF p : points)
            canvas.drawCircle(p.x, p.y, dotRadius, paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        // Highlighted part of the track runs from the first dot to the thumb.
        canvas.drawLine(points[0].x, points[0].y, thumbX, points[value].y, paint);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        if (points[value].x >= thumbX - 0.5f && points[value].x <= thumbX + 0.5f)
        {
            // Shadow centred 0.1×padding below the dot (1.1p + y − p), fading from black to
            // transparent over a radius of 1.1×padding−rippleRadius.
            paint.setShader(new RadialGradient(points[value].x, (1.1f * padding) + points[value].y - padding, (1.1f * padding) - rippleRadius, Color.BLACK, 0, Shader.TileMode.CLAMP));
            canvas.drawCircle(points[value].x, (1.1f * padding) + points[value].y - padding, ((1.1f * padding) - rippleRadius), paint);
            paint.setShader(null);
        }

        // Dots at or left of the thumb are redrawn in the highlight color.
        for (PointF p : points)
            if (p.x <= thumbX) canvas.drawCircle(p.x, p.y, dotRadius, paint);

        if (points[value].x >= thumbX - 0.5f && points[value].x <= thumbX + 0.5f)
        {
            canvas.drawCircle(points[value].x, points[value].y, (float)padding - rippleRadius, paint);
        }

        Rect bounds = new Rect();
        paint.setTextSize((float)textSize);
        if (fontId > 0)
            paint.setTypeface(ResourcesCompat.getFont(getContext(), fontId));

        for (int i = 0; i < labels.length; i ++) {
            String text = labels[i].toString();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Zeroing bottom drops the descent, so height() counts only what is above the
            // baseline; each label sits padding plus 1.5 of that height below its dot.
            bounds.bottom = 0;
            canvas.drawText(text, points[i].x - (bounds.width() / 2), points[i].y + (float)padding + (1.5f * bounds.height()), paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        dotRadius = UiUtils.dpToPx(getContext(), 7);
        padding = UiUtils.dpToPx(getContext(), 12);
        textSize = Application.getContext().getResources().getDimensionPixelSize(R.dimen.small);

        paint.setTextSize((float)textSize);

        // End dots are inset by 2×padding; middle dots sit at padding+(width−2·padding)/(n−1)·i.
        // Width 400, padding 36, four labels: 72, ≈145.3, ≈254.7, 328.
        points[0] = new PointF(padding* 2, padding+ dotRadius);
        for (int i = 1; i < labels.length - 1; i ++)
            points[i] = new PointF(padding+ (width - (padding* 2))/(labels.length - 1) * i, padding+ dotRadius);

        // With a single label the loop is skipped and this overwrites points[0] with the right-end
        // position.
        points[labels.length - 1] = new PointF(width - padding* 2, padding+ dotRadius);

        // Each measure pass snaps the thumb to the selected dot.
        thumbX = points[value].x;
        invalidate();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        if (!isEnabled())
            return false;

        // Down and move events are consumed so the gesture reaches ACTION_UP, the only action that
        // selects.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;

        // Each label owns an equal horizontal slice of the view, shifted by the padding
        float x = event.getX();
        // Slice i is (padding+width/n·i, padding+width/n·(i+1)], and slice 0 has no lower bound.
        // Width 400, padding 36, four labels: up to 136, 236, 336, 436; taps beyond 436 select
        // nothing.
        for (int i = 0; i < labels.length; i ++) {
            if (i == 0) {
                if (x <= padding + width / labels.length * (i + 1)) {
                    animateToValue(i);
                }
            }
            else if (x > padding + width / labels.length * i && x <= padding + width / labels.length * (i + 1))
            {
                animateToValue(i);
            }
        }

        return true;
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setForegroundColor(int color)
    {
        this.foregroundColor = color;
        postInvalidate();
    }

    public void setValue(int value)
    {
        // Same range and repeat checks as animateToValue.
        if (this.value == value || value < 0 || value > points.length - 1)
            return;

        this.value = value;

        // Unmeasured view: onMeasure places the thumb later.
        if (width != 0 && height != 0)
            this.thumbX = points[value].x;

        postInvalidate();
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public final boolean isEnabled() {
        // Returns this class's own flag, which onTouch checks before handling a tap.
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores only the local flag, without calling View's setEnabled.
        this.enabled = enabled;
    }

    public void setOnTimeSliderValueChange(TimeSliderListener listener) {
        // Read only when animateToValue's last animation ends; setValue never notifies it.
        this.listener = listener;
    }
}
