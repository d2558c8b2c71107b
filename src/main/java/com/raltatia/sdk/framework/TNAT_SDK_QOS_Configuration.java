/*
 * Keeps QoS test parameters as int preferences whose keys are "qos_" plus a short name, read
 * through get with a default and written through set. Both go through the SDK's global context, so
 * that context must be set before any call.
 */
package com.raltatia.sdk.framework;

/**
 * QoS test parameters (packet count, timeouts in seconds, throughput size), kept in the SDK
 * preferences.
 */
final class TNAT_SDK_QOS_Configuration {
    private static final String PREFIX = "qos_";

    private TNAT_SDK_QOS_Configuration() {
    }

    private static int get(String name, int defaultValue) {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(), PREFIX + name,
                defaultValue);
    }

    private static void set(String name, int value) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(), PREFIX + name, value);
    }

    public static int getNumberOfServerResponseTestPackets() {
        return get("srPackets", T_StaticDefaultValues.getDefaultPacketsToSend());
    }

    public static void setNumberOfServerResponseTestPackets(int packets) {
        set("srPackets", packets);
    }

    public static int getServerResponseTestTimeout() {
        // The default is in milliseconds and is cut to whole seconds by integer division, so a
        // 30500 ms default reads as 30 until a value is set.
        return get("srTimeout", T_StaticDefaultValues.getDefaultServerResponseTimeOut() / 1000);
    }

    public static void setServerResponseTestTimeout(int seconds) {
        set("srTimeout", seconds);
    }

    public static int getThroughputTestDownloadTimeout() {
        return get("dlTimeout", T_StaticDefaultValues.getDefaultDownloadTimeout() / 1000);
    }

    public static void setThroughputTestDownloadTimeout(int seconds) {
        set("dlTimeout", seconds);
    }

    public static int getThroughputTestUploadTimeout() {
        return get("ulTimeout", T_StaticDefaultValues.getDefaultUploadTimeout() / 1000);
    }

    public static void setThroughputTestUploadTimeout(int seconds) {
        set("ulTimeout", seconds);
    }

    public static TTQoSTestSize getTestSize() {
        // The size is stored as its MiB number and mapped back through getTestSizeFromInt, so an
        // unsupported stored number reads as SIZE_1MB.
        return TTQoSTestSize.getTestSizeFromInt(get("testSize", TTQoSTestSize.SIZE_1MB.getNumberValue()));
    }

    public static void setTestSize(TTQoSTestSize size) {
        set("testSize", size.getNumberValue());
    }
}
