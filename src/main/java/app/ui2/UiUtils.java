/*
 * Static helpers for screens. They hide the keyboard, replace HTML anchors with LinkSpans tied to
 * an agreement listener, build the rated-apps JSON for a speed result, show a speed on a Circle
 * gauge in a fitting unit, apply the stored colour theme, and convert dp to pixels.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import app.ui.AgreementStatusListener;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import performance.rating.AppConfig;
import performance.rating.ConfigLoader;
import results.AppResult;
import results.SpeedTestResult;
import text.HtmlHelper;
import ui.MonsterPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UiUtils {

  private static final String JSON_KEY_NAME = "name";

  private static final String JSON_KEY_PERFORMANCE = "performance";

  private static final String JSON_KEY_PREFIX_IMAGE_PATH = "icon_";

  private static final String JSON_KEY_XML_IMAGE_NAME = "icon_path";

  private static final String JSON_KEY_XML_LIST_APPS = "apps";

  /**
   * This suffix is replaced with JPG_TO_XML in each icon path, so "chat.png" becomes "chat" before
   * the "icon_" prefix is added.
   */
  private static final String JPG_FORMAT = ".png";

  private static final String JPG_TO_XML = "";

  public static Random random = new Random();

  static {
    new DecimalFormat("####");
  }

  public static void hideKeyboard(View view) {
    // The application context is used, so the method works for any view without needing its
    // activity.
    android.content.Context application = Application.getContext();
    InputMethodManager inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static SpannableString linkifyUrls(Spanned textWithTagA, AgreementStatusListener agreementStatusListener) {
    SpannableString spannableString = new SpannableString(textWithTagA);
    URLSpan[] spansWeb = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
    for (URLSpan webLink : spansWeb) {
      // Position and flags are read before removeSpan, because a removed span no longer reports
      // where it was.
      int spanStart = spannableString.getSpanStart(webLink);
      int spanEnd = spannableString.getSpanEnd(webLink);
      int flags = spannableString.getSpanFlags(webLink);
      LinkSpan myURLspan = new LinkSpan(webLink.getURL(), agreementStatusListener);
      spannableString.removeSpan(webLink);
      // The LinkSpan takes the exact range and flags of the URLSpan it replaces, keeping the same
      // URL.
      spannableString.setSpan(myURLspan, spanStart, spanEnd, flags);
    }
    return spannableString;
  }

  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String source) {
    // API 24 and later go through HtmlHelper, while older releases use the deprecated
    // single-argument Html.fromHtml.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return HtmlHelper.fromHtml(source);
    } else {
      return Html.fromHtml(source);
    }
  }

  /**
   * Converts the rated apps for a SpeedTestResult to a JSONObject holding a list of apps.
   *
   * @return a JSONObject with the list of apps, or null if there are no apps.
   */
  public static JSONObject buildAppsJson(SpeedTestResult speedTestResult) {
    ArrayList<Object> results = new ArrayList<>();

    ConfigLoader component = Application.getComponent();
    // Results are built only when ensureLoaded reports false.
    if (!component.ensureLoaded()) {
      component.buildResults();
    }
    ArrayList<AppResult> tmp = component.results;
    for (int i = 0; i < tmp.size(); i++) {
      // Null entries are skipped, so a list holding only nulls makes the method return null.
      if (tmp.get(i) != null) {
        results.add(tmp.get(i).data);
      }
    }

    if (results.isEmpty()) {
      return null;
    }

    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < results.size(); i++) {
      Object result = results.get(i);
      // Only AppConfig payloads become entries. Other payloads still count toward the emptiness
      // check above, so they can produce an "apps" object with an empty array.
      if (result instanceof AppConfig) {
        AppConfig app = (AppConfig) result;
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put(JSON_KEY_NAME, app.appName);
          jsonObject.put(JSON_KEY_XML_IMAGE_NAME, JSON_KEY_PREFIX_IMAGE_PATH + app.iconPath.replace(JPG_FORMAT, JPG_TO_XML));
          // The performance value is the rating of the app's overall requirements against this
          // speed test result.
          jsonObject.put(JSON_KEY_PERFORMANCE, AppConfig.ratingFor(app.overallRequirements, speedTestResult));

          jsonArray.put(jsonObject);
        } catch (JSONException e) {
          // A failing entry is logged and left out, and the remaining apps are still added.
          ErrorLogger.e(e);
        }
      }
    }
    JSONObject appsObject = new JSONObject();
    try {
      appsObject.put(JSON_KEY_XML_LIST_APPS, jsonArray);
    } catch (JSONException e) {
      ErrorLogger.e(e);
    }
    return appsObject;
  }

  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      ErrorLogger.e(e);
    } catch (NullPointerException ne) {
      ErrorLogger.e(ne);
    }
    // Returned when the package lookup throws.
    return "unknown";
  }

  public static void setSpeedValue(Context context, Circle circle, float maxKbps, long bps) {
    // The argument is treated as kbps for every threshold and division below.
    float kbps = (float) bps;
    // Below 1000 the value is shown as whole kbps with US formatting, and the gauge maximum is
    // scaled by 1000 to match.
    if (kbps < 1000f) {
      circle.setNumberFormat(NumberFormat.getIntegerInstance(Locale.US));
      String uint = context.getString(R.string.kbps);
      circle.setMaxValue(maxKbps * 1000);
      circle.setUnit(uint);
      circle.animateValue(kbps);
    } else if (kbps < 1000000f) {
      float mbps = kbps / 1000;
      // For example, 150,000 becomes 150 Mbps and uses pattern "0", while 25,400 becomes 25.4 and
      // uses the circle's own pattern.
      if (mbps >= 100f) {
        circle.numberFormat = new DecimalFormat("0");
      } else {
        circle.numberFormat = new DecimalFormat(circle.numberPattern);
      }
      String uint = context.getString(R.string.mbps);
      circle.setMaxValue(maxKbps);
      circle.setUnit(uint);
      circle.animateValue(mbps);
    } else {
      // For example, 2,500,000 becomes 2.5 Gbps, and the maximum is divided by 1000 so it is also
      // in Gbps.
      float gbps = kbps / 1000000f;
      if (gbps >= 100f) {
        circle.numberFormat = new DecimalFormat("0");
      } else {
        circle.numberFormat = new DecimalFormat(circle.numberPattern);
      }
      float maxGbps = maxKbps / 1000f;
      String uint = context.getString(R.string.gbps);
      circle.setMaxValue(maxGbps);
      circle.setUnit(uint);
      circle.animateValue(gbps);
    }
  }

  public static void applyTheme(Activity activity) {
    MonsterPrefs.getInstance();
    MonsterPrefs.ColorTheme colorTheme = MonsterPrefs.ColorTheme.getSelectedThemeFromValue(
        MonsterPrefs.getPrefs().getInt("pref_selected_theme", MonsterPrefs.ColorTheme.NORMAL.getValue()));
    // Any stored theme other than these two cases leaves the activity's current theme unchanged.
    switch (colorTheme) {
      case NORMAL:
        activity.setTheme(R.style.AppTheme);
        break;
      case COLOR_BLIND_RED:
        activity.setTheme(R.style.AppTheme_ColorBlind_Red);
        break;
    }
  }

  public static int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
    // 0.5 = 5.
    return (int) ((float) dp * density + 0.5f);
  }

  public static boolean isFragmentActive(Fragment fragment) {
    // True only when the fragment is added and not detached.
    return !fragment.isDetached() && fragment.isAdded();
  }
}
