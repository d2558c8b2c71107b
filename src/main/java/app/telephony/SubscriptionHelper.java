/*
 * Static pass-through that returns the platform's default voice subscription id from
 * SubscriptionManager.
 */
package app.telephony;

import android.telephony.SubscriptionManager;

public final class SubscriptionHelper {

  public static int getDefaultVoiceSubscriptionId() {
    return SubscriptionManager.getDefaultVoiceSubscriptionId();
  }
}
