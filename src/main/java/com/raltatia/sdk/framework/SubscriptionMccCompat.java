/*
 * Static pass-throughs reading a subscription's MCC as a string and marking a notification action
 * as contextual.
 */
package com.raltatia.sdk.framework;

import android.app.Notification;
import android.telephony.SubscriptionInfo;

public final class SubscriptionMccCompat {
    public static String getMccString(SubscriptionInfo subscriptionInfo) {
        return subscriptionInfo.getMccString();
    }

    public static void setContextual(Notification.Action.Builder builder, boolean content) {
        builder.setContextual(content);
    }
}
