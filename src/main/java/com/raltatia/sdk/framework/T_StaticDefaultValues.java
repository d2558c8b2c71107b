/*
 * Fixed defaults the SDK falls back on, together with the shared sentinel codes and the action and
 * extra names of its broadcasts. The two sentinel codes are private and reached only through
 * getters that return them as int or as string; helpers such as TUUtilityFunctions substitute them
 * for missing values and compare against them. Every member is static and the class cannot be
 * instantiated.
 */
package com.raltatia.sdk.framework;

import org.json.JSONArray;

/**
 * The SDK's built-in defaults: error/not-performed codes, limits, timeouts and broadcast names.
 */
final class T_StaticDefaultValues {

    /**
     * Sentinel for a value that could not be read; other defaults, such as the default device id,
     * return it as text.
     */
    private static final int DEFAULT_ERROR_CODE = -32768;
    /**
     * Sentinel for a measurement that was not taken, distinct from the error code so the two cases
     * stay apart.
     */
    private static final int DEFAULT_TEST_NOT_PERFORMED_CODE = -16384;

    /**
     * 2 MiB and 10 MiB, given in bytes.
     */
    public static final long softFileLimit = 2L * 1024 * 1024;
    public static final long hardFileLimit = 10L * 1024 * 1024;
    public static final boolean enablePassiveMode = false;
    public static final boolean enableQoSTestOnLocationChange = false;
    public static final boolean exportOnCellular = true;
    public static final boolean exportOnWifi = true;
    public static final TTNATLocationRequestType locationType =
            TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * These deltas are in seconds: 600 is ten minutes and 3600 is one hour.
     */
    public static final int minPassiveTestDeltaInSeconds = 600;
    public static final int minResponseTestDeltaInSeconds = 600;
    public static final int DEFAULT_MIN_THROUGHPUT_DELTA = 3600;
    public static final int locationTestTimeDelta = 600;
    public static final int minimumLocationAge = 0;
    public static final int minimumLocationAccuracy = 0;
    public static final int minimumHAILLocationAge = 0;
    public static final int minimumHAILLocationAccuracy = 0;
    public static final boolean useLocationAvailabilityFlag = false;
    public static final boolean useLocationAvailabilityFlagHAIL = false;
    public static final boolean runTestsOnPassiveLocationUpdate = false;
    /** No video server is built in: the list comes from configuration. */
    public static final JSONArray VIDEO_TESTS = new JSONArray();

    private T_StaticDefaultValues() {
    }

    public static int getDefaultErrorCode() {
        return DEFAULT_ERROR_CODE;
    }

    public static String getDefaultErrorCodeString() {
        return String.valueOf(DEFAULT_ERROR_CODE);
    }

    public static int getDefaultTestNotPerformedCode() {
        return DEFAULT_TEST_NOT_PERFORMED_CODE;
    }

    public static String getDefaultTestNotPerformedCodeString() {
        return String.valueOf(DEFAULT_TEST_NOT_PERFORMED_CODE);
    }

    /**
     * The device id falls back to the error code text.
     */
    public static String getDefaultDeviceID() {
        return getDefaultErrorCodeString();
    }

    public static String getDefaultEmptyArrayString() {
        return "[]";
    }

    /** An array string of {@code count} copies of {@code value}, e.g. "[v,v]". */
    public static String getDefaultStructString(int count, String value) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.append(']').toString();
    }

    public static int getDefaultDailyErrorCount() {
        return 50;
    }

    public static int getDefaultPacketsToSend() {
        return 10;
    }

    public static int getMaximumPacketsToSend() {
        return 100;
    }

    /** Milliseconds. */
    public static int getDefaultServerResponseTimeOut() {
        return 2000;
    }

    /** Milliseconds. */
    public static int getDefaultDownloadTimeout() {
        return 10000;
    }

    /** Milliseconds. */
    public static int getDefaultUploadTimeout() {
        return 10000;
    }

    /**
     * Action and extra names all carry the SDK package prefix, so senders and receivers must take
     * them from these getters to match.
     */
    public static String getStopAction() {
        return "com.raltatia.sdk.framework.STOP_ACTION";
    }

    public static String getStopActionReason() {
        return "com.raltatia.sdk.framework.STOP_ACTION_REASON";
    }

    public static String getNAT_TP_ACTION() {
        return "com.raltatia.sdk.framework.QOS_TEST_ACTION";
    }

    public static String isQosTestPassed() {
        return "com.raltatia.sdk.framework.QOS_TEST_PASSED";
    }

    public static String getQosThroughputActionExtraHasTp() {
        return "com.raltatia.sdk.framework.QOS_TEST_HAS_TP";
    }

    public static String getQosTestStartedAction() {
        return "com.raltatia.sdk.framework.QOS_TEST_STARTED_ACTION";
    }

    public static String getQoSTestStartedExtraHasTp() {
        return "com.raltatia.sdk.framework.QOS_TEST_STARTED_HAS_TP";
    }

    public static String getNewDscProcessedAction() {
        return "com.raltatia.sdk.framework.NEW_DSC_PROCESSED_ACTION";
    }
}
