package com.raltatia.sdk.framework;

/**
 * Run state the SDK reports to its host: initialised, running, stopped by the Android-O job check.
 */
final class TNAT_EXTERNAL_Globals {
    /**
     * These flags are volatile so a value set on one thread is seen at once by other threads.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean running = false;
    private static volatile boolean androidOStop = false;

    private TNAT_EXTERNAL_Globals() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setisInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isRunning() {
        return running;
    }

    static void setRunning(boolean value) {
        running = value;
    }

    public static void setAndroidOStop(boolean value) {
        androidOStop = value;
    }
}
