/*
 * Clickable span that routes link taps through the agreement screen's presenter. Links starting
 * with "internal:" record a settings action, flag the presenter, and open the data collection
 * settings screen for a result, passing the current agreement state. Every other URL is tracked as
 * a privacy policy visit and handed to the system with ACTION_VIEW. When no listener is set, a tap
 * does nothing.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import agreement.AgreementPresenter;
import app.ui.AgreementStatusListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import ui.MonsterPrefs;

/**
 * Used instead of the "a href" tag. A Url can either be external or internal. The LinkSpan expects all
 * internal link to start with "internal:" and all other urls will be treated as external.
 */
public final class LinkSpan extends ClickableSpan {

  public String url;

  /**
   * The constructor stores an AgreementStatusListener here, and onClick casts back to that type.
   */
  public LinkClickListener listener;

  public LinkSpan(String url, AgreementStatusListener listener) {
    this.url = url;
    this.listener = listener;
  }

  @Override
  public final void onClick(View widget) {
    if (listener != null) {
      AgreementStatusListener agreementListener = (AgreementStatusListener) listener;
      if (url.startsWith("internal:")) {
        AgreementPresenter presenter = agreementListener.activity.presenter;
        presenter.trackAction("go_to_settings");
        // Set before the settings screen launches, so the presenter knows settings were opened
        // when the result comes back.
        presenter.openedSettings = true;
        // Without a stored choice the data collection counts as agreed
        boolean agreed;
        if (MonsterPrefs.getPrefs().contains("pref_has_user_agreed_to_collect_data")) {
          agreed = MonsterPrefs.getPrefs().getBoolean("pref_has_user_agreed_to_collect_data", false);
        } else {
          agreed = true;
        }
        AgreementActivity activity = (AgreementActivity) presenter.view;
        Intent intent = new Intent(activity, SettingsDataCollectionActivity.class);
        // Extras tell the settings screen it was opened from the agreement flow and what choice to
        // show initially.
        intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true);
        intent.putExtra("EXTRAS_GDPR_STATE", agreed);
        Bundle options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle();
        // The settings screen slides in from the right, and its result returns to the agreement
        // activity under request code 123.
        ActivityCompat.startActivityForResult(activity, intent, 123, options);
      } else {
        AnalyticsTracker.INSTANCE.trackEvent("privacy_policy_visit_link_welcome");
        Context context = (AgreementActivity) agreementListener.activity.presenter.view;
        // The raw URL is parsed as given and opened by whichever app handles ACTION_VIEW for it.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      }
    }
  }

  /**
   * Empty type, used only as the declared type of the listener field.
   */
  public interface LinkClickListener {
  }
}
