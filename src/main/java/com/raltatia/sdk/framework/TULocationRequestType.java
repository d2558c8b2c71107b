/*
 * Maps the SDK's priority names to Google Play services Priority constants;
 * getLocationRequestPriority returns the int for a location request. PRIORITY_NO_POWER maps to
 * PRIORITY_PASSIVE, which receives only locations that other clients requested.
 */
package com.raltatia.sdk.framework;

import com.google.android.gms.location.Priority;

/**
 * Request priority handed to the fused location provider.
 */
enum TULocationRequestType {
    PRIORITY_HIGH_ACCURACY(Priority.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(Priority.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(Priority.PRIORITY_LOW_POWER),
    PRIORITY_NO_POWER(Priority.PRIORITY_PASSIVE);

    private final int priority;

    TULocationRequestType(int priority) {
        this.priority = priority;
    }

    public int getLocationRequestPriority() {
        return priority;
    }
}
