/*
 * Lazily creates one worker HandlerThread, with the SDK's uncaught-exception handler, plus a
 * Handler bound to its Looper. Every plain, delayed and front-of-queue post goes through that
 * Handler, so tasks run one at a time on that thread. The first call to any method starts the
 * thread.
 */
package com.raltatia.sdk.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's own worker thread: every start, stop and callback task runs on it in order.
 */
final class TNAT_SDK_HandlerThread {
    private static HandlerThread thread;
    private static Handler handler;

    private TNAT_SDK_HandlerThread() {
    }

    /**
     * Synchronized, so concurrent first callers cannot create two threads; later calls return the
     * same Handler.
     */
    public static synchronized Handler getMainSDKHandler() {
        if (handler == null) {
            thread = new HandlerThread("TUSdkHandlerThread");
            thread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
            // The thread must be started before getLooper, which returns null for a thread that is
            // not yet alive.
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static Looper getMainSDKLooper() {
        return getMainSDKHandler().getLooper();
    }

    public static void postTask(Runnable task) {
        getMainSDKHandler().post(task);
    }

    public static void postTaskDelayed(Runnable task, long delayMillis) {
        getMainSDKHandler().postDelayed(task, delayMillis);
    }

    public static void postTaskAtFrontOfQueue(Runnable task) {
        getMainSDKHandler().postAtFrontOfQueue(task);
    }
}
