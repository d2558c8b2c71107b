/*
 * Base class for SDK loggers. Subclasses implement the four-argument log and the lifecycle
 * methods. The final helpers here fix the level code for each severity and turn a Throwable into a
 * stack-trace string. getMaximumNumberOfDailyErrors reads its limit from the configuration
 * obtained through the Context.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.util.Log;

abstract class TULogger {
    public abstract void concludeLogs();

    public abstract void concludeLogsBlocking();

    public abstract void exportAndClearLogs();

    public abstract void log(int i, String str, String str2, String str3);

    public abstract void clearLogs(boolean z, boolean z2);

    public TULogger() {
    }

    public int getMaximumNumberOfDailyErrors(Context context) {
        TUDSCConfiguration localConfiguration = TUDSCConfiguration.getATuUpdater(context);
        return localConfiguration.getMaxDailyErrors();
    }

    public final void log(int level, String tag, String message) {
        log(level, tag, message, "");
    }

    public final void log(int level, String tag, String message, Throwable tr) {
        // A null Throwable goes through the three-argument form, so the details become an empty
        // string rather than null.
        if (tr == null) {
            log(level, tag, message);
        } else {
            log(level, tag, message, Log.getStackTraceString(tr));
        }
    }

    public final void d(String tag, String message) {
        log(TUBaseLogCode.DEBUG.low, tag, message);
    }

    public final void i(String tag, String message) {
        log(TUBaseLogCode.INFO.low, tag, message);
    }

    public final void w(String tag, String message) {
        log(TUBaseLogCode.WARNING.low, tag, message);
    }

    public final void e(String tag, String message, String details) {
        log(TUBaseLogCode.ERROR.low, tag, message, details);
    }

    public final void e(String tag, String message, Throwable tr) {
        log(TUBaseLogCode.ERROR.low, tag, message, tr);
    }
}
