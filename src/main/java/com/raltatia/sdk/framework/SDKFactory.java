package com.raltatia.sdk.framework;

/**
 * Hands out the one {@link AnalyticsSDK} of the process.
 */
public final class SDKFactory {
    /**
     * The instance is created at class load, so every caller gets the same one.
     */
    private static final AnalyticsSDK THE_SDK = new AnalyticsSDK();

    private SDKFactory() {
    }

    public static AnalyticsSDK getTheSDK() {
        return THE_SDK;
    }
}
