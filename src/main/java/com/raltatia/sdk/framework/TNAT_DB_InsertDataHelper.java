package com.raltatia.sdk.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database inserts one after another on a single background thread.
 */
final class TNAT_DB_InsertDataHelper {
    /**
     * With one thread, operations run in the order they were submitted and never two at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TNAT_DB_InsertDataHelper() {
    }

    public static void executeDBOperationOnSingleThread(Runnable operation) {
        EXECUTOR.execute(operation);
    }
}
