package com.raltatia.sdk.framework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's file logger: appends one line per entry to files/TLogs/&lt;name&gt;/&lt;name&gt;.tlog.
 */
class TULoggerImpl extends TULogger {
    /** Whether entries are also echoed to the console. */
    public static boolean isConsoleLoggingTurnedOn = false;

    private final TULoggerConfig config;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized log method.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public TULoggerImpl(TULoggerConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void log(int level, String tag, String message, String details) {
        File file = config.getMainLogFile();
        File dir = file.getParentFile();
        // If the folder cannot be created, the entry is dropped without any error.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Append mode keeps earlier entries, and the file is created on the first write.
        try (Writer out = new FileWriter(file, true)) {
            // For level 3, tag "X", message "m" and details "d", the line is "<time> 3 X: m | d".
            // Null or empty details leave off the " | " part.
            out.write(timeFormat.format(new Date()) + " " + level + " " + tag + ": " + message
                    + (details == null || details.isEmpty() ? "" : " | " + details) + "\n");
        } catch (IOException e) {
            if (isConsoleLoggingTurnedOn) {
                System.err.println("TULoggerImpl: " + e.getMessage());
            }
        }
        if (isConsoleLoggingTurnedOn) {
            System.out.println(tag + ": " + message);
        }
    }

    @Override
    public void concludeLogs() {
        // Each entry is written and closed at once, so nothing is pending.
    }

    @Override
    public void concludeLogsBlocking() {
        concludeLogs();
    }

    /** Empties the log file; uploading is the export path's job, so this only clears. */
    @Override
    public void exportAndClearLogs() {
        // Only the main log file is removed; the device info file stays.
        clearLogs(true, false);
    }

    @Override
    public synchronized void clearLogs(boolean logFile, boolean deviceInfoFile) {
        if (logFile) {
            // The delete result is ignored, so a file that is already gone is not an error.
            config.getMainLogFile().delete();
        }
        if (deviceInfoFile) {
            config.getMainDeviceInfoFile().delete();
        }
    }
}
