/*
 * Each setting is a preference named with the "auto_" prefix, read and written on every call
 * through TNAT_INTERNAL_Preference using the context from TNAT_INTERNAL_Globals, so this class
 * caches nothing. Getters supply a default when the key was never written: some defaults are
 * literals here, others come from T_StaticDefaultValues. The video test list is stored as a JSON
 * string and parsed into TTQoSVideoConfig entries on each read.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK runs on its own (periodic tests, tests on connection/location change, video,
 * export) and how often; kept in the SDK preferences as "auto_&lt;name&gt;".
 */
final class TNAT_SDK_AutomationConfiguration {
    /**
     * Prepended to every key, so setICMPTestEnabled writes the key "auto_icmp".
     */
    private static final String PREFIX = "auto_";

    private TNAT_SDK_AutomationConfiguration() {
    }

    /**
     * Fetched on every access, so the SDK context must be set before any setting is read or
     * written.
     */
    private static Context ctx() {
        return TNAT_INTERNAL_Globals.getContext();
    }

    /**
     * Returns defaultValue only when the key has never been written; each public getter passes its
     * own default.
     */
    private static boolean getBool(String name, boolean defaultValue) {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(ctx(), PREFIX + name, defaultValue);
    }

    private static void setBool(String name, boolean value) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(ctx(), PREFIX + name, value);
    }

    private static int getInt(String name, int defaultValue) {
        return TNAT_INTERNAL_Preference.getNATIntPreference(ctx(), PREFIX + name, defaultValue);
    }

    private static void setInt(String name, int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(ctx(), PREFIX + name, value);
    }

    public static void enableCollectingWifiScans(boolean value) {
        setBool("wifiScans", value);
    }

    public static boolean isCollectingWifiScans() {
        return getBool("wifiScans", false);
    }

    public static void setDynamicConfigurationEnabled(boolean value) {
        setBool("dynamicConfiguration", value);
    }

    public static boolean isDynamicConfigurationEnabled() {
        // One of the flags whose default is true, like icmp, periodicSR, periodicTP and
        // qosOnConnectivity, so it stays on until explicitly set false.
        return getBool("dynamicConfiguration", true);
    }

    public static void exportOnCellular(boolean value) {
        setBool("exportOnCellular", value);
    }

    public static boolean isExportingOnCellular() {
        // The default comes from T_StaticDefaultValues rather than a literal, so it follows that
        // shared value until a setting is stored.
        return getBool("exportOnCellular", T_StaticDefaultValues.exportOnCellular);
    }

    public static void exportOnWifi(boolean value) {
        setBool("exportOnWifi", value);
    }

    public static boolean isExportingOnWifi() {
        return getBool("exportOnWifi", T_StaticDefaultValues.exportOnWifi);
    }

    public static void setICMPTestEnabled(boolean value) {
        setBool("icmp", value);
    }

    public static boolean isICMPEnabled() {
        return getBool("icmp", true);
    }

    public static void setPassiveModeEnabled(boolean value) {
        setBool("passiveMode", value);
    }

    public static boolean isPassiveModeEnabled() {
        return getBool("passiveMode", T_StaticDefaultValues.enablePassiveMode);
    }

    public static void enablePeriodicExport(boolean value) {
        setBool("periodicExport", value);
    }

    public static void enablePeriodicServerResponseTest(boolean value) {
        setBool("periodicSR", value);
    }

    public static boolean isPeriodicServerResponseTestEnabled() {
        return getBool("periodicSR", true);
    }

    public static void enablePeriodicThroughputTest(boolean value) {
        setBool("periodicTP", value);
    }

    public static boolean isPeriodicThroughputTestEnabled() {
        return getBool("periodicTP", true);
    }

    public static void enableQoSTestOnConnectivityChange(boolean value) {
        setBool("qosOnConnectivity", value);
    }

    public static boolean isQoSTestOnConnectivityChangeEnabled() {
        return getBool("qosOnConnectivity", true);
    }

    public static void setQoSTestOnLocationChange(boolean value) {
        setBool("qosOnLocation", value);
    }

    public static boolean isQoSTestOnLocationChange() {
        return getBool("qosOnLocation", T_StaticDefaultValues.enableQoSTestOnLocationChange);
    }

    public static void enableServerResponseTestOverCellular(boolean value) {
        setBool("srOverCellular", value);
    }

    public static boolean isServerResponseTestOverCellularEnabled() {
        // These per-network switches default to false and read false until each one is enabled.
        return getBool("srOverCellular", false);
    }

    public static void enableServerResponseTestOverWifi(boolean value) {
        setBool("srOverWifi", value);
    }

    public static boolean isServerResponseTestOverWifiEnabled() {
        return getBool("srOverWifi", false);
    }

    public static void enableThroughputTestOverCellular(boolean value) {
        setBool("tpOverCellular", value);
    }

    public static boolean isThroughputOverCellularEnabled() {
        return getBool("tpOverCellular", false);
    }

    public static void enableThroughputTestOverWifi(boolean value) {
        setBool("tpOverWifi", value);
    }

    public static boolean isThroughputOverWifiEnabled() {
        return getBool("tpOverWifi", false);
    }

    public static void setVideoOnCellularEnabled(boolean value) {
        setBool("videoOnCellular", value);
    }

    public static boolean isVideoOnCellularEnabled() {
        return getBool("videoOnCellular", false);
    }

    public static void setVideoOnConnectionEnabled(boolean value) {
        setBool("videoOnConnection", value);
    }

    public static boolean isVideoOnConnectionEnabled() {
        return getBool("videoOnConnection", false);
    }

    public static void setVideoOnWiFiEnabled(boolean value) {
        setBool("videoOnWifi", value);
    }

    public static boolean isVideoOnWiFiEnabled() {
        return getBool("videoOnWifi", false);
    }

    public static void setPeriodicExportTimerFrequency(int value) {
        setInt("exportFrequency", value);
    }

    public static int getPeriodicExportTimerFrequency() {
        // Defaults to 1440 when unset. The stored int is returned with no range check, so zero or
        // negative values pass straight through.
        return getInt("exportFrequency", 1440);
    }

    public static void setServerResponseTestFrequency(int value) {
        setInt("srFrequency", value);
    }

    public static int getServerResponseTestFrequency() {
        // Defaults to 60, with the same unchecked pass-through of stored values.
        return getInt("srFrequency", 60);
    }

    public static void setPeriodicThroughputFrequency(int value) {
        setInt("tpFrequency", value);
    }

    public static int getPeriodicThroughputFrequency() {
        // Defaults to 300, also unchecked.
        return getInt("tpFrequency", 300);
    }

    public static void setMinCellularThroughputTestDelta(int value) {
        setInt("minCellTpDelta", value);
    }

    public static void setMinWifiThroughputTestDelta(int value) {
        setInt("minWifiTpDelta", value);
    }

    /**
     * Passive and response deltas are stored as longs under their own keys, unlike the int
     * throughput deltas above.
     */
    public static void setMinPassiveTestDelta(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(ctx(), PREFIX + "minPassiveDelta", value);
    }

    public static void setMinResponseTestDelta(long value) {
        TNAT_INTERNAL_Preference.setNATLongPreference(ctx(), PREFIX + "minResponseDelta", value);
    }

    /** Stores the video test list as given (a JSON array of test entries). */
    public static void setVideoTestList(String videoTests) {
        // Nothing is validated on write; a malformed string only shows up when getVideoTestList
        // parses it.
        TNAT_INTERNAL_Preference.setNATStringPreference(ctx(), PREFIX + "videoTests", videoTests);
    }

    /** The stored video test list; entries that are not JSON objects are skipped. */
    public static List<TTQoSVideoConfig> getVideoTestList() {
        List<TTQoSVideoConfig> list = new ArrayList<>();
        try {
            // With no stored list, the string form of the default VIDEO_TESTS array is parsed
            // instead.
            JSONArray array = new JSONArray(TNAT_INTERNAL_Preference.getNATStringPreference(ctx(), PREFIX + "videoTests",
                    T_StaticDefaultValues.VIDEO_TESTS.toString()));
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    // getJSONObject cannot fail here because the same index was just checked. A
                    // TTQoSVideoConfig constructor that throws still ends the loop.
                    list.add(new TTQoSVideoConfig(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            // Any failure is logged as a warning, and the entries added before it are still
            // returned. Text that is not a JSON array gives an empty list.
            TNAT_SDK_Logger.w("TNAT_SDK_AutomationConfiguration", "Bad video test list: " + e.getMessage());
        }
        return list;
    }
}
