package logging;

import android.util.Log;

/**
 * Logs exceptions the app catches and carries on from, with their stack trace, to the Android log.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    /** Logs a caught throwable at error level. */
    public static void e(Throwable throwable) {
        // String.valueOf writes "null" for an exception without a message.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    /** Logs a caught throwable at error level. */
    public static void log(Throwable throwable) {
        // log and logException only delegate to e, so all three log under one tag.
        e(throwable);
    }

    /** Logs a caught exception at error level. */
    public static void logException(Throwable throwable) {
        e(throwable);
    }
}
