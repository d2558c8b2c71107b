package logging;

import android.util.Log;

/**
 * Logs caught exceptions of the app to the Android log.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(Throwable throwable) {
        e(throwable);
    }

    public static void logException(Exception exception) {
        e(exception);
    }
}
