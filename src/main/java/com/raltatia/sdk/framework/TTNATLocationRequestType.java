package com.raltatia.sdk.framework;

/**
 * Location request accuracy the SDK is configured with; its priority is the fused provider's.
 */
enum TTNATLocationRequestType {
    /**
     * The numbers are the fused location provider's priority values; stored settings hold these
     * numbers, so changing them changes what a stored setting means.
     */
    PRIORITY_HIGH_ACCURACY(100, TULocationRequestType.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(102, TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(104, TULocationRequestType.PRIORITY_LOW_POWER),
    PRIORITY_NO_POWER(105, TULocationRequestType.PRIORITY_NO_POWER);

    private final int priority;
    private final TULocationRequestType requestType;

    TTNATLocationRequestType(int priority, TULocationRequestType requestType) {
        this.priority = priority;
        this.requestType = requestType;
    }

    public int getPriority() {
        return priority;
    }

    /** The type for a stored priority; unknown values give the balanced default. */
    public static TTNATLocationRequestType getLocationRequestTypeFromInt(int priority) {
        for (TTNATLocationRequestType t : values()) {
            if (t.priority == priority) {
                return t;
            }
        }
        // Any other number, e.g. 101, falls back to balanced power accuracy.
        return PRIORITY_BALANCED_POWER_ACCURACY;
    }

    /** The location-services request type for a stored priority. */
    public static TULocationRequestType getLocationRequestType(int priority) {
        return getLocationRequestTypeFromInt(priority).requestType;
    }
}
