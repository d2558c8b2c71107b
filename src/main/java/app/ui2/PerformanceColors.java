/*
 * Single-instance cache of theme colours for speed ratings. init reads eleven colour attributes
 * from the given context's theme in one pass and stores them. The getters and
 * getColorForPerformance then return those cached values, and all of them are 0 until init has
 * run. getAttrColor resolves a single attribute on demand and does not touch the cache.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import meteor.test.and.grade.internet.connection.speed.R;
import performance.rating.Rating;

public enum PerformanceColors {
  INSTANCE;

  private int mColorAwesome;

  private int mColorAwesomeText;

  private int mColorOk;

  private int mColorOkText;

  private int mColorPoor;

  private int mColorPoorText;

  private int mColorRocket;

  private int mColorRocketInverted;

  private int mColorRocketText;

  private int mColorVeryGood;

  private int mColorVeryGoodText;

  public int getAttrColor(Context context, int resId) {
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // Theme references are resolved to their final value. If the attribute is missing, the new
    // TypedValue keeps its default data of 0.
    theme.resolveAttribute(resId, typedValue, true);
    return typedValue.data;
  }

  public int getColorForPerformance(Rating rating) {
    // A null rating gets the poor colour, the same as the fallback after the switch.
    if (rating == null) {
      return mColorPoor;
    }

    switch (rating) {
      case ROCKET:
        return mColorRocket;

      case AWESOME:
        return mColorAwesome;

      case VERY_GOOD:
        return mColorVeryGood;

      case OK:
        return mColorOk;

      case POOR:
        return mColorPoor;
    }

    // Reached only if a Rating constant has no case above.
    return mColorPoor;
  }

  @SuppressLint("ResourceType")
  public void init(Context context) {
    Resources.Theme theme = context.getTheme();

    // The order of this array must match the order of the index reads below. Slot 0 is rocket,
    // slots 5 to 9 are the text colours, and slot 10 is rocket inverted.
    int[] attributes = new int[]{R.attr.speed_rocket, R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok, R.attr.speed_poor,
        R.attr.speed_rocket_text, R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text, R.attr.speed_poor_text,
        R.attr.speed_rocket_inverted};
    TypedArray array = theme.obtainStyledAttributes(attributes);

    int index = 0;

    // Each literal is only the fallback used when the theme does not define that attribute.
    mColorRocket = array.getColor(index++, 0xFFFFFFFF);
    mColorAwesome = array.getColor(index++, 0xFFFFFF00);
    mColorVeryGood = array.getColor(index++, 0xFFFF0000);
    mColorOk = array.getColor(index++, 0xFFFF00FF);
    mColorPoor = array.getColor(index++, 0xFF888888);

    mColorRocketText = array.getColor(index++, 0xFF0000FF);
    mColorAwesomeText = array.getColor(index++, 0xFFFFFFFF);
    mColorVeryGoodText = array.getColor(index++, 0xFFFFFFFF);
    mColorOkText = array.getColor(index++, 0xFFFFFFFF);
    mColorPoorText = array.getColor(index++, 0xFF888888);
    // The index is not incremented here because this is the last slot, 10.
    mColorRocketInverted = array.getColor(index, 0xFF0000FF);

    // The TypedArray goes back to the pool once every value has been copied out, and it must not
    // be read after this call.
    array.recycle();
  }

  public int getColorAwesome() {
    return mColorAwesome;
  }

  public int getColorAwesomeText() {
    return mColorAwesomeText;
  }

  public int getColorOk() {
    return mColorOk;
  }

  public int getColorOkText() {
    return mColorOkText;
  }

  public int getColorPoor() {
    return mColorPoor;
  }

  public int getColorPoorText() {
    return mColorPoorText;
  }

  public int getColorRocket() {
    return mColorRocket;
  }

  public int getColorRocketInverted() {
    return mColorRocketInverted;
  }

  public int getColorRocketText() {
    return mColorRocketText;
  }

  public int getColorVeryGood() {
    return mColorVeryGood;
  }

  public int getColorVeryGoodText() {
    return mColorVeryGoodText;
  }
}
