/*
 * Single-instance Firebase Analytics reporter for screen views and custom events. init must run
 * first: until it stores the FirebaseAnalytics instance, every report call is silently dropped by
 * the null checks. The shorter trackEvent overloads fill the missing arguments with null and
 * delegate to the four-argument form.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A class to report various user interactions to an analytics tracker.
 */
public enum AnalyticsTracker {
  INSTANCE;

  private static final String ANALYTICS_PARAM_ACTION = "action";

  private static final String ANALYTICS_PARAM_LABEL = "label";

  private static final String TAG = "Analytics";

  /**
   * Null until init is called; each report method checks it before logging.
   */
  private FirebaseAnalytics mFirebaseAnalytics;

  public void init(Context context) {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * Reports that the user has navigated to a new view
   *
   * @param viewName The name of the view being viewed
   */
  public void reportScreenView(Activity activity, String viewName) {
    if (mFirebaseAnalytics != null) {
      mFirebaseAnalytics.setCurrentScreen(activity, viewName, null);
    }
  }

  public void trackEvent(String category) {
    trackEvent(category, null, null, null);
  }

  public void trackEvent(String category, String action) {
    trackEvent(category, action, null, null);
  }

  public void trackEvent(String category, String action, String label) {
    trackEvent(category, action, label, null);
  }

  public void trackEvent(String category, String action, String label, Integer value) {
    Bundle bundle = new Bundle();
    // The category serves as both the event name and its item category parameter.
    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
    // Empty or null action and label are left out of the bundle rather than sent as blank strings.
    if (!TextUtils.isEmpty(action)) {
      bundle.putString("action", action);
    }
    if (!TextUtils.isEmpty(label)) {
      bundle.putString("label", label);
    }
    if (value != null) {
      // The Integer is widened to long, so a value of 5 is sent as 5L.
      bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
    }
    if (mFirebaseAnalytics != null) {
      mFirebaseAnalytics.logEvent(category, bundle);
    }
  }
}
