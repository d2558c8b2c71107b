/*
 * Static entry point for SDK logging. init stores the configuration and registers one TULogger per
 * SDK reporting name, and later calls find that logger again through the stored configuration.
 * utilitiesLog routes internal messages to an optional TULoggerListener. The configuration and
 * logger map are shared static state, so init must run before exportAndClearLogs or concludeLogs
 * can have any effect.
 */
package com.raltatia.sdk.framework;

import android.content.Context;


import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class TULog {
    private static final Map<String, TULogger> theLoggers = new HashMap<>();
    private static TULoggerConfig configuration = null;
    private static TULoggerListener loggerListener = null;

    public interface TULoggerListener {
        void uLog(int i, String str, String str2, Exception exc);
    }

    private TULog() {
    }

    public static void setLoggerUtilitiesListener(TULoggerListener listener) {
        loggerListener = listener;
    }

    public static void resetLogger() {
        theLoggers.clear();
    }

    public static TULogger init(TULoggerConfig logConfig) {
        // The configuration is replaced even when the call then returns null. A second init with a
        // known name keeps the existing logger rather than building one from the new
        // configuration.
        configuration = logConfig;
        if (configuration != null && configuration.getSdkReportingName() != null && !configuration.getSdkReportingName().isEmpty()) {
            String sdkReportingName = configuration.getSdkReportingName();
            Map<String, TULogger> map = theLoggers;
            if (!map.containsKey(sdkReportingName)) {
                map.put(sdkReportingName, new TULoggerImpl(configuration));
            }
            return getLogger(sdkReportingName);
        }
        return null;
    }

    public static TULogger getLogger(String sdkReportingName) {
        // Null or empty names return null without looking up the map.
        if (sdkReportingName == null || sdkReportingName.isEmpty()) {
            return null;
        }
        return theLoggers.get(sdkReportingName);
    }

    public static void utilitiesLog(int logCode, String tag, String message, Exception ex) {
        TULoggerListener tULoggerListener = loggerListener;
        if (tULoggerListener != null) {
            // With a listener set, every message goes to it whatever its level.
            tULoggerListener.uLog(logCode, tag, message, ex);
        } else if (TULoggerImpl.isConsoleLoggingTurnedOn && !TUBaseLogCode.isError(logCode) && !TUBaseLogCode.isWarning(logCode)) {
            TUBaseLogCode.isInfo(logCode);
        }
    }

    public static void warnSystemException(String tag, Exception ex, String message) {
        String stack_trace;
        // Matches by class name text rather than by type. Such exceptions are logged as low
        // warnings with the full stack. Others are logged as low errors, with the exception's
        // message appended directly after the given message.
        if (ex.getClass().toString().contains("DeadSystemException")) {
            StringBuilder builder = new StringBuilder("DeadSystemException thrown: ").append(message);
            builder.append(Arrays.toString(ex.getStackTrace()));
            stack_trace = builder.toString();
            utilitiesLog(TUBaseLogCode.WARNING.low, tag, stack_trace, ex);
            return;
        }
        stack_trace = new StringBuilder("Exception thrown: ").append(message).append(ex.getMessage()).toString();
        utilitiesLog(TUBaseLogCode.ERROR.low, tag, stack_trace, ex);
    }

    public static boolean getPendingExportLogsPref(Context context) {
        try {
            if (context != null) {
                // Boolean.valueOf is true only for the text "true" in any case, so a missing or
                // other value reads as false, and so does any exception.
                Boolean flag = Boolean.valueOf(TUConfiguration.getValueFromPreferenceKey(context, "sharedPreferencePendingExportLogs"));
                return flag.booleanValue();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void exportAndClearLogs() {
        TULoggerConfig tULoggerConfig = configuration;
        if (tULoggerConfig != null) {
            // Uses the logger for the most recently initialised name, and does nothing if init was
            // never called or produced no logger.
            TULogger tULogger = getLogger(tULoggerConfig.getSdkReportingName());
            if (tULogger != null) {
                tULogger.exportAndClearLogs();
            }
        }
    }

    public static void concludeLogs() {
        TULoggerConfig tULoggerConfig = configuration;
        if (tULoggerConfig != null) {
            TULogger tULogger = getLogger(tULoggerConfig.getSdkReportingName());
            if (tULogger != null) {
                tULogger.concludeLogs();
            }
        }
    }
}
