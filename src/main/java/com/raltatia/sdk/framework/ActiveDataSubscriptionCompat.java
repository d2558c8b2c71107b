/*
 * Wraps the platform call that returns the subscription ID currently used for mobile data.
 */
package com.raltatia.sdk.framework;

import android.telephony.SubscriptionManager;

public final class ActiveDataSubscriptionCompat {
    public static int getActiveDataSubscriptionId() {
        return SubscriptionManager.getActiveDataSubscriptionId();
    }
}
