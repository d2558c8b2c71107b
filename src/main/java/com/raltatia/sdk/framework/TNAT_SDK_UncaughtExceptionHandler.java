/*
 * Lazily created single handler that logs every uncaught exception with its thread name. It then
 * stops the SDK through TNAT_SDK_Helper.stop when the thread's name contains TUSdk while the SDK
 * runs, or when the error is an OutOfMemoryError or AbstractMethodError on any thread.
 */
package com.raltatia.sdk.framework;

final class TNAT_SDK_UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static TNAT_SDK_UncaughtExceptionHandler exceptionHandler;
    private static final String TAG = "ExceptionHandler";

    public static TNAT_SDK_UncaughtExceptionHandler getInstance() {
        if (exceptionHandler == null) {
            exceptionHandler = new TNAT_SDK_UncaughtExceptionHandler();
        }

        return exceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable cause) {
        TNAT_SDK_Logger.e(TAG,
                "Uncaught Exception in thread: " + t.getName(),
                cause);

        if ((t.getName().contains("TUSdk") && TNAT_EXTERNAL_Globals.isRunning())
                || (cause instanceof OutOfMemoryError)
                || (cause instanceof AbstractMethodError)) {
            TNAT_SDK_Helper.stop(false, true, true, true);
        }
    }

}
