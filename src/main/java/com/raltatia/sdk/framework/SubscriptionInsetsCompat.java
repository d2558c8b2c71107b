/*
 * Static pass-throughs mapping a subscription ID to its SIM slot index and reading the
 * tappable-element insets of a window.
 */
package com.raltatia.sdk.framework;

import android.graphics.Insets;
import android.telephony.SubscriptionManager;
import android.view.WindowInsets;

public final class SubscriptionInsetsCompat {
    public static int getSlotIndex(int i) {
        return SubscriptionManager.getSlotIndex(i);
    }

    public static Insets getTappableElementInsets(WindowInsets windowInsets) {
        return windowInsets.getTappableElementInsets();
    }
}
