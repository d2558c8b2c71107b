/*
 * Shows a performance rating as a label on a rating-coloured background drawable. The constructor
 * reads attributes in a fixed order: single-character style and shadow first, so the rating
 * applied next uses them, then the rating, which sets text, background and text colour, then an
 * explicit label and label colour, which override what the rating set. setPerformance(Rating)
 * chooses a result string, styles the view through setColorByResult and hands the text to
 * setLabelText, which applies single-character mode. Errors while reading attributes are logged,
 * and the attribute array is recycled in every case.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import logging.ErrorLogger;

import meteor.test.and.grade.internet.connection.speed.R;

import app.ui2.PerformanceColors;

import app.ui2.UiUtils;

import performance.rating.Rating;

import styleable.ApiHelper;

public class CircularTextView extends AppCompatTextView {
    /**
     * Opaque white, used when no label colour attribute is given.
     */
    public static final int defaultTextColor = Color.parseColor("#FFFFFF");
    public boolean showShadow = false;
    /**
     * When true, labels are cut to their first character and the typeface is made bold.
     */
    public boolean singleCharLabel = false;


    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied in raw pixels.
        setTextSize(0, getContext().getResources().getDimension(R.dimen.circular_text_view_size));
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ApiHelper.circularTextViewAttrs, 0, 0);
        try {
            this.setStyle(typedArray.getBoolean(3, false));
            this.setShowShadow(typedArray.getBoolean(4, false));
            // A missing attribute gives 0, which maps to POOR.
            this.setPerformance(typedArray.getInteger(2, 0));
            this.setLabelText(typedArray.getString(0));
            // Always reached on success, so the text colour chosen by the rating is replaced by
            // this attribute or by white.
            this.setLabelTextColor(typedArray.getColor(1, defaultTextColor));
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            typedArray.recycle();
        }

        setGravity(Gravity.CENTER);

        int horizontalPadding = UiUtils.dpToPx(getContext(), 10);
        int verticalPadding = UiUtils.dpToPx(getContext(), 5);
        setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * POOR and any unlisted rating use the poor drawable and text colour; the shadow variant
     * follows showShadow at call time.
     */
    private void setColorByResult(performance.rating.Rating performance) {
        int backgroundResId;
        int labelTextColorResId;

        switch (performance) {
            case OK:
                backgroundResId = showShadow ? R.drawable.background_color_speed_ok_with_shadow
                        : R.drawable.background_color_speed_ok;
                labelTextColorResId = PerformanceColors.INSTANCE.getColorOkText();
                break;
            case VERY_GOOD:
                backgroundResId = showShadow ? R.drawable.background_color_speed_very_good_with_shadow
                        : R.drawable.background_color_speed_very_good;
                labelTextColorResId = PerformanceColors.INSTANCE.getColorVeryGoodText();
                break;
            case AWESOME:
                backgroundResId = showShadow ? R.drawable.background_color_speed_awnsome_with_shadow
                        : R.drawable.background_color_speed_awnsome;
                labelTextColorResId = PerformanceColors.INSTANCE.getColorAwesomeText();
                break;
            case ROCKET:
                backgroundResId = showShadow ? R.drawable.background_color_speed_rocket_with_shadow
                        : R.drawable.background_color_speed_rocket;
                labelTextColorResId = PerformanceColors.INSTANCE.getColorRocketText();
                break;
            case POOR:
            default:
                backgroundResId = showShadow ? R.drawable.background_color_speed_poor_with_shadow
                        : R.drawable.background_color_speed_poor;
                labelTextColorResId = PerformanceColors.INSTANCE.getColorPoorText();
                break;
        }

        // A background drawable can replace the view's padding, so gravity and padding are set
        // again after it.
        setBackgroundResource(backgroundResId);
        setTextColor(labelTextColorResId);
        setGravity(Gravity.CENTER);
        int horizontalPadding = UiUtils.dpToPx(getContext(), 10);
        int verticalPadding = UiUtils.dpToPx(getContext(), 5);
        setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }


    /**
     * Maps the attribute integer: 1 is OK, 2 VERY_GOOD, 3 AWESOME, 4 ROCKET, and anything else
     * POOR.
     */
    private void setPerformance(int i) {
        switch (i) {
            case 1:
                setPerformance(performance.rating.Rating.OK);
                break;
            case 2:
                setPerformance(performance.rating.Rating.VERY_GOOD);
                break;
            case 3:
                setPerformance(performance.rating.Rating.AWESOME);
                break;
            case 4:
                setPerformance(performance.rating.Rating.ROCKET);
                break;
            default:
                setPerformance(performance.rating.Rating.POOR);
                break;
        }
    }


    public void setLabelText(String str) {
        // Null or empty text is ignored and the previous text stays. In single-character mode
        // "Awesome" becomes "A".
        if (str != null && !str.isEmpty()) {
            if (this.singleCharLabel) {
                str = String.valueOf(str.charAt(0));
            }
            this.setText(str);
            this.postInvalidate();
        }
    }


    public void setLabelTextColor(int i) {
        this.setTextColor(i);
        this.postInvalidate();
    }

    public void setShowShadow(boolean z) {
        this.showShadow = z;
        // Only stores the flag; the background changes at the next setPerformance.
        this.postInvalidate();
    }


    public void setStyle(boolean singleChar) {
        this.singleCharLabel = singleChar;
        if (singleChar) {
            // Style 1 is Typeface.BOLD. Passing false does not undo a bold set earlier.
            setTypeface(getTypeface(), 1);
        }
    }

    public void setPerformance(performance.rating.Rating rating) {
        String text;
        // A null rating leaves the view unchanged.
        if (rating == null) {
            return;
        }
        switch (rating) {
            case OK:
                text = getResources().getString(R.string.result_good);
                this.setColorByResult(rating);
                break;
            case VERY_GOOD:
                text = getResources().getString(R.string.result_very_good);
                this.setColorByResult(rating);
                break;
            case AWESOME:
                text = getResources().getString(R.string.result_awesome);
                this.setColorByResult(rating);
                break;
            case ROCKET:
                text = getResources().getString(R.string.result_rocket);
                this.setColorByResult(rating);
                break;
            default:
                text = getResources().getString(R.string.result_poor);
                this.setColorByResult(rating);
                break;
        }
        // Going through setLabelText applies single-character mode to the rating text.
        this.setLabelText(text);
    }
}
