package app.device;

import android.telephony.SubscriptionManager;

public final class SubscriptionHelper {

    /**
     * Returns Android's default subscription id, or INVALID_SUBSCRIPTION_ID when none is set.
     */
    public static int getDefaultSubscriptionId() {
        return SubscriptionManager.getDefaultSubscriptionId();
    }
}
