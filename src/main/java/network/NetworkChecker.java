package network;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the result of the last speed test is still being written to the database.
 */
public final class NetworkChecker {
    /**
     * Static, so one flag is shared across the process; atomic, so any thread can read and set it.
     */
    private static final AtomicBoolean SAVING = new AtomicBoolean(false);

    private NetworkChecker() {
    }

    public static boolean isSavingResult() {
        return SAVING.get();
    }

    public static void setSavingResult(boolean saving) {
        SAVING.set(saving);
    }
}
