/*
 * Holds ExoPlayer adaptive bitrate tuning values in static fields that are filled from a string
 * map. getAdaptiveConfig first resets every field to its default, then parses each key present in
 * the map and returns a new instance. The instance has no fields of its own; its getters read the
 * shared statics, so every instance reflects the most recent call. An instance obtained earlier
 * therefore changes after a later call. Unset values keep the default not-performed code, except
 * bandwidthOverride, which defaults to 0.
 */
package com.raltatia.sdk.framework;

import java.util.Locale;
import java.util.Map;

/**
 * This is the TeliTaskQoS Exoplayer configuration class for the Exoplayer
 * <p/>
 * The purpose of this component is to hold the Exoplayer bit rate adaptive configuration
 */
public class TTQoSExoplayerConfig {

    /**
     * These are the override modes a caller may pass under the bandwidthOverride key, next to the
     * private value 0 for none; parsing does not check that the value is one of them.
     */
    public static final int BANDWIDTH_OVERRIDE_DEFAULT_INITIAL_BITRATE = 1;
    public static final int BANDWIDTH_OVERRIDE_INITIAL_BITRATE_PER_NETWORK = 2;
    public static final int BANDWIDTH_OVERRIDE_INITIAL_BITRATE_PER_NETWORK_WITH_OBSERVER = 3;

    private static final int BANDWIDTH_OVERRIDE_NONE = 0;
    private static final int DEFAULT_BANDWIDTH_OVERRIDE = BANDWIDTH_OVERRIDE_NONE;

    /**
     * Each tuning field starts at the same default that resetAdaptiveConfigDefaults restores, so a
     * getter returns that code before any call.
     */
    private static int minDurationForQualityIncreaseMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static int maxDurationForQualityDecreaseMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static int minDurationToRetainAfterDiscardMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * The int default code is widened to float here and to long for the bitrate fields.
     */
    private static float bandwidthFraction = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static int slidingWindowMaxWeight = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    /**
     * This field has no initialiser, so it is 0 at class load, which matches
     * DEFAULT_BANDWIDTH_OVERRIDE.
     */
    private static int bandwidthOverride;
    private static long initialBitrateEstimateWifi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate2G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate3G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimateLte = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate5G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    private static long initialBitrateEstimate5GNsa = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate5GSa = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private static long initialBitrateEstimate5GMmWave = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    /**
     * This method is used, using a Map, to override the static adaptive configuration values
     *
     * @param overrideMap A Map of values to customise the Android ExoPlayer configuration
     * @return A configuration instance, or null if the Map is null
     */
    public static TTQoSExoplayerConfig getAdaptiveConfig(Map<String, String> overrideMap) {

        // Resetting first ensures that keys omitted from this map do not keep values from an
        // earlier call. For example, a call with bandwidthFraction "0.7" and then a call with an
        // empty map leaves the default in the second result. The reset also happens when the map
        // is null.
        resetAdaptiveConfigDefaults();

        if (overrideMap != null) {
            // A key mapped to null counts as absent. A value that is not a valid number throws
            // NumberFormatException out of this method; fields parsed earlier in this call keep
            // their new values, and later ones stay at the default.
            if (overrideMap.get("minDurationForQualityIncreaseMs") != null) {
                minDurationForQualityIncreaseMs = Integer.parseInt(overrideMap.get("minDurationForQualityIncreaseMs"));
            }

            if (overrideMap.get("maxDurationForQualityDecreaseMs") != null) {
                maxDurationForQualityDecreaseMs = Integer.parseInt(overrideMap.get("maxDurationForQualityDecreaseMs"));
            }

            if (overrideMap.get("minDurationToRetainAfterDiscardMs") != null) {
                minDurationToRetainAfterDiscardMs = Integer.parseInt(overrideMap.get("minDurationToRetainAfterDiscardMs"));
            }

            // Float.parseFloat accepts text such as "0.75" and also exponent forms.
            if (overrideMap.get("bandwidthFraction") != null) {
                bandwidthFraction = Float.parseFloat(overrideMap.get("bandwidthFraction"));
            }

            if (overrideMap.get("initialBitrateEstimate") != null) {
                initialBitrateEstimate = Long.parseLong(overrideMap.get("initialBitrateEstimate"));
            }

            if (overrideMap.get("slidingWindowMaxWeight") != null) {
                slidingWindowMaxWeight = Integer.parseInt(overrideMap.get("slidingWindowMaxWeight"));
            }

            // Any integer is stored as it is, including values other than 0 to 3.
            if (overrideMap.get("bandwidthOverride") != null) {
                bandwidthOverride = Integer.parseInt(overrideMap.get("bandwidthOverride"));
            }

            if (overrideMap.get("initialBitrateEstimateWifi") != null) {
                initialBitrateEstimateWifi = Long.parseLong(overrideMap.get("initialBitrateEstimateWifi"));
            }

            if (overrideMap.get("initialBitrateEstimate2G") != null) {
                initialBitrateEstimate2G = Long.parseLong(overrideMap.get("initialBitrateEstimate2G"));
            }

            if (overrideMap.get("initialBitrateEstimate3G") != null) {
                initialBitrateEstimate3G = Long.parseLong(overrideMap.get("initialBitrateEstimate3G"));
            }

            if (overrideMap.get("initialBitrateEstimateLte") != null) {
                initialBitrateEstimateLte = Long.parseLong(overrideMap.get("initialBitrateEstimateLte"));
            }

            if (overrideMap.get("initialBitrateEstimate5G") != null) {
                initialBitrateEstimate5G = Long.parseLong(overrideMap.get("initialBitrateEstimate5G"));
            }

            if (overrideMap.get("initialBitrateEstimate5GNsa") != null) {
                initialBitrateEstimate5GNsa = Long.parseLong(overrideMap.get("initialBitrateEstimate5GNsa"));
            }

            if (overrideMap.get("initialBitrateEstimate5GSa") != null) {
                initialBitrateEstimate5GSa = Long.parseLong(overrideMap.get("initialBitrateEstimate5GSa"));
            }

            if (overrideMap.get("initialBitrateEstimate5GMmWave") != null) {
                initialBitrateEstimate5GMmWave = Long.parseLong(overrideMap.get("initialBitrateEstimate5GMmWave"));
            }

            // The new instance only gives access to the static values just set.
            return new TTQoSExoplayerConfig();
        } else {
            return null;
        }

    }

    /**
     * Restores every field, including any that the caller's map never sets.
     */
    private static void resetAdaptiveConfigDefaults() {

        bandwidthOverride = DEFAULT_BANDWIDTH_OVERRIDE;
        minDurationForQualityIncreaseMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        maxDurationForQualityDecreaseMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        minDurationToRetainAfterDiscardMs = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        bandwidthFraction = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        slidingWindowMaxWeight = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

        initialBitrateEstimateWifi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate2G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate3G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimateLte = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate5G = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

        initialBitrateEstimate5GNsa = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate5GSa = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        initialBitrateEstimate5GMmWave = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    }

    @Override
    public String toString() {
        // The 15 values appear in a fixed order. Locale.ENGLISH keeps a dot as the decimal
        // separator, and %f prints bandwidthFraction with six decimals, so 0.75 appears as
        // 0.750000.
        String adaptiveConfig = String.format(Locale.ENGLISH, "[%d,%d,%d,%f,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]",
                minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs,
                bandwidthFraction, initialBitrateEstimate, slidingWindowMaxWeight, bandwidthOverride,
                initialBitrateEstimateWifi, initialBitrateEstimate2G, initialBitrateEstimate3G, initialBitrateEstimateLte,
                initialBitrateEstimate5G, initialBitrateEstimate5GNsa, initialBitrateEstimate5GSa, initialBitrateEstimate5GMmWave);

        return adaptiveConfig;
    }

    /**
     * Every getter reads a static field, so it returns the value from the most recent
     * getAdaptiveConfig call rather than the value at the time this instance was created.
     */
    public float getBandwidthFraction() {
        return bandwidthFraction;
    }

    /**
     * Returns 0 unless the last map supplied a bandwidthOverride value.
     */
    public int getBandwidthOverride() {
        return bandwidthOverride;
    }

    public long getInitialBitrateEstimate() {
        return initialBitrateEstimate;
    }

    public long getInitialBitrateEstimate2G() {
        return initialBitrateEstimate2G;
    }

    public long getInitialBitrateEstimate3G() {
        return initialBitrateEstimate3G;
    }

    public long getInitialBitrateEstimate5G() {
        return initialBitrateEstimate5G;
    }

    public long getInitialBitrateEstimate5GMmWave() {
        return initialBitrateEstimate5GMmWave;
    }

    public long getInitialBitrateEstimate5GNsa() {
        return initialBitrateEstimate5GNsa;
    }

    public long getInitialBitrateEstimate5GSa() {
        return initialBitrateEstimate5GSa;
    }

    public long getInitialBitrateEstimateLte() {
        return initialBitrateEstimateLte;
    }

    public long getInitialBitrateEstimateWifi() {
        return initialBitrateEstimateWifi;
    }

    public int getMaxDurationForQualityDecreaseMs() {
        return maxDurationForQualityDecreaseMs;
    }

    public int getMinDurationForQualityIncreaseMs() {
        return minDurationForQualityIncreaseMs;
    }

    public int getMinDurationToRetainAfterDiscardMs() {
        return minDurationToRetainAfterDiscardMs;
    }

    /**
     * Returns the default not-performed code unless the last map supplied slidingWindowMaxWeight.
     */
    public int getSlidingWindowMaxWeight() {
        return slidingWindowMaxWeight;
    }

}
