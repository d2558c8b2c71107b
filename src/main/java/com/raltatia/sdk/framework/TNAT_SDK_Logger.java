/*
 * Routes SDK log calls to a shared TULogger and counts errors against a daily limit held in
 * preferences, shutting the SDK down once the limit is reached. Both e overloads and log first
 * screen dead-object failures with bypassErrorOnSystemUICrash, then send error-level entries to
 * trackError. trackError resets the count when the period has expired, increments it and compares
 * it with getMaxErrorCount. The static flags isShutdown, isPreferenceError and
 * isDeadObjectException are shared by all calls. The d, i, w, e and log methods do nothing while
 * TNAT_INTERNAL_Globals reports the logger as not initialized.
 */
package com.raltatia.sdk.framework;

import android.os.DeadObjectException;

/**
 * The logger class for internal logging of the SDK
 */
class TNAT_SDK_Logger {
    /*
     * This peroid is used when checking if we need to reset the error count per day.
     */
    private static final int errorDayPeriod = 1;

    /**
     * Once this is set, the next trackError call stops the SDK and reports shutdown without
     * counting the error.
     */
    private static boolean isPreferenceError = false;
    private static boolean isShutdown = false;

    /**
     * Records that one dead-object failure has been seen since the last setLogger, so later ones
     * are downgraded instead of counted.
     */
    private static boolean isDeadObjectException = false;
    private static TULogger logger = null;

    public TNAT_SDK_Logger() {}

    public static int getErrorDayPeriod() {
        return errorDayPeriod;
    }

    private static boolean getIsPreferenceError() {
        return isPreferenceError;
    }

    private static boolean getIsShutDown() {
        return isShutdown;
    }

    public static void resetCurrentTime(long currentTime) {
        TNAT_INTERNAL_Preference.setLastErrorCountTimer(TNAT_INTERNAL_Globals.getContext(), currentTime);
    }

    public static int resetErrorCount() {
        return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), 0);
    }

    public static void setIsPreferenceError(boolean value) {
        isPreferenceError = value;
    }

    public static void setIsShutdown(boolean value) {
        isShutdown = value;
    }

    private static void setLoggerUtilitiesListener() {
        TULog.setLoggerUtilitiesListener(new TULog.TULoggerListener() {
            @Override
            public void uLog(int priority, String tag, String msg, Exception ex) {
                TNAT_SDK_Logger.log(priority, tag, msg, ex);
            }
        });
    }

    /**
     * Returns true when called with false, and also for the first dead-object failure, which sets
     * the flag. Every later dead-object failure returns false until setLogger clears the flag, so
     * two DeadObjectExceptions in a row give true, then false.
     */
    public static boolean bypassErrorOnSystemUICrash(boolean systemUICheck) {
        boolean doContinue = true;

        if (systemUICheck) {
            if (isDeadObjectException){
                doContinue = false;
            } else {
                isDeadObjectException = true;
            }
        }

        return doContinue;
    }

    public static void d(String tag, String message) {
        if (TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            getLogger().d(tag, message);
        }
    }

    public static boolean e(String tag, String message, String stackTrace) {
        if (!TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            return false;
        }

        // A stack trace mentioning either exception name counts as a dead-object failure, while a
        // null trace skips this check and the error is tracked normally.
        if (stackTrace != null &&
                (stackTrace.contains("DeadSystemException") || stackTrace.contains("DeadObjectException"))) {
            if (!bypassErrorOnSystemUICrash(true)) {
                // A repeat failure is logged at low warning level and returns false, so repeated
                // dead-object failures never add to the daily error count.
                getLogger().log(TUBaseLogCode.WARNING.low,
                        tag,
                        message,
                        stackTrace);
                return false;
            }
        }

        // True means the SDK is shut down, and in that case the error itself is not written to the
        // log.
        boolean shouldNotLog = trackError(tag, message);

        if (!shouldNotLog) {
            int errorCount = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext());
            // The current daily count is appended to the tag, so tag "Net" with count 4 logs as
            // "Net: 4".
            getLogger().e(tag + ": " + errorCount, message, stackTrace);
        }

        return shouldNotLog;
    }

    private static TULogger getLogger() {
        if (logger != null) {
            return logger;
        }

        // Asks the helper to set up logging, then re-checks the field through the recursive call.
        TNAT_SDK_Helper.setupLogging();

        return getLogger();
    }

    public static int getMaxErrorCount() {
        int count = getLogger().getMaximumNumberOfDailyErrors(
                TNAT_INTERNAL_Globals.getContext());

        // Both the integer minimum and the SDK's default error code are read as "no configured
        // limit" and replaced by the default daily count.
        if (count == Integer.MIN_VALUE || count == T_StaticDefaultValues.getDefaultErrorCode()) {
            count = T_StaticDefaultValues.getDefaultDailyErrorCount();
        }

        return count;
    }

    public static boolean hasCountTimeExpired(long currentTime) {
        long countTime = TNAT_INTERNAL_Preference.getLastErrorCountTimer(TNAT_INTERNAL_Globals.getContext());
        // The int period is widened to long by the multiplication with 86,400,000 ms. With a
        // period of 1 and a timer stored at 1,000, the window expires once currentTime reaches
        // 86,401,000.
        return currentTime >= countTime + getErrorDayPeriod() *
                86400000L;
    }

    public static void i(String tag, String message) {
        if (TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            getLogger().i(tag, message);
        }
    }

    public static int incrementErrorCount() {
        // Reads the stored count and writes it back plus one, and returns what setErrorCount
        // reports, which trackError compares with the limit.
        int error = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext()) + 1;
        return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), error);
    }

    public static boolean log(int priority, String tag, String msg, Throwable ex) {
        if (!TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            return false;
        }

        // Only a DeadObjectException instance is checked here, so a null or other throwable always
        // passes. A repeat dead-object failure is logged at low debug level and not counted.
        if (!bypassErrorOnSystemUICrash(ex instanceof DeadObjectException)) {
            getLogger().log(TUBaseLogCode.DEBUG.low,
                    tag,
                    msg,
                    ex);
            return false;
        }

        boolean shouldNotLog = false;
        // Only error priorities count toward the daily limit and get the count suffix, while other
        // priorities are logged as given.
        if (TUBaseLogCode.isError(priority)){
            shouldNotLog = trackError(tag, msg);
        }

        if (!shouldNotLog) {
            String tagCount = tag;
            if (TUBaseLogCode.isError(priority)){
                int errorCount = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext());
                tagCount+= ": " + errorCount;
            }

            getLogger().log(priority,
                    tagCount,
                    msg,
                    ex);

            if (null != ex) {
                // Throwables that TUUtilityFunctions maps to a database error also trigger the
                // helper's database failure handling after logging.
                TUDBError error = TUUtilityFunctions.getDBError(ex);
                if (TUDBError.NOT_DB_ERROR != error) {
                    TNAT_SDK_Helper.handleDBFailure(error);
                }
            }
        }

        return shouldNotLog;
    }

    public static boolean resetErrorCountTrackingIfExpired(long currentTime) {
        boolean hasCountTimeExpired = hasCountTimeExpired(currentTime);
        if (hasCountTimeExpired) {
            // Clears the shutdown flag and the persistent kill flag along with the count and
            // timer, so an expired window re-enables error logging. The new window starts at
            // currentTime, not at the end of the previous one.
            setIsShutdown(false);
            resetCurrentTime(currentTime);
            resetErrorCount();
            TNAT_INTERNAL_Preference.setKillFlag(TNAT_INTERNAL_Globals.getContext(), false);
        }

        return hasCountTimeExpired;
    }

    public static void setLogger(TULogger utilityLogger) {
        logger = utilityLogger;

        // With this listener registered, TULog messages re-enter this class through log and count
        // toward the same daily limit.
        setLoggerUtilitiesListener();

        isDeadObjectException = false;
    }

    /**
     * Tracks errors that occur within the SDK:
     * - if the SDK is already shut down then do nothing.
     * - if a Preference error has occurred then log it and shut down the SDK completely.
     * - else track error and shut down the SDK if it reaches the daily error threshold. Error count resets every 24 hours.
     *
     * @return true if the SDK has been shut down, false otherwise.
     */
    private static boolean trackError(String tag, String message) {
        long currentTime = System.currentTimeMillis();

        if (!getIsShutDown()) {
            // A preference error stops the SDK and returns true without setting isShutdown, so the
            // next call reaches this branch again.
            if (getIsPreferenceError()) {
                logger.w(tag, message);
                TNAT_SDK_Helper.stop(false,
                        false,
                        true,
                        false);
                return true;
            }

            // Runs before the increment, so the first error of a new window counts as 1 rather
            // than adding to the old total.
            resetErrorCountTrackingIfExpired(currentTime);

            int errorCount = incrementErrorCount();
            final int maxErrors = getMaxErrorCount();

            // With a limit of 3 and a stored count of 2, this call raises the count to 3 and shuts
            // down. Failures while setting flags or stopping are ignored, so the logging call
            // itself does not throw from here.
            if (errorCount >= maxErrors) {
                try {
                    setIsShutdown(true);
                    TNAT_INTERNAL_Preference.setKillFlag(TNAT_INTERNAL_Globals.getContext(), true);
                } catch (Exception ex) {
                    // Nothing we can do here but not crash the process
                }

                try {
                    TNAT_SDK_Helper.fullStop(false, false);
                } catch (TUException e) {

                }
            }
        }

        // Once isShutdown is set, later calls skip the branch above and return true. This method
        // never clears the flag, because the expiry reset is only reached while not shut down.
        return getIsShutDown();
    }

    public static void w(String tag, String message) {
        if (TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            getLogger().w(tag, message);
        }
    }

    /**
     * @return true if the SDK has been shut down, false otherwise.
     */
    public static boolean e(String tag, String message, Throwable ex) {
        if (!TNAT_INTERNAL_Globals.isLoggerInitialized()) {
            return false;
        }

        // Uses the non-short-circuit |, so both checks always run. A null ex counts as neither
        // exception type.
        if (!bypassErrorOnSystemUICrash(ex instanceof DeadObjectException |
                (ex != null && ex.getClass().toString().contains("DeadSystemException")))) {

            getLogger().log(TUBaseLogCode.WARNING.low,
                    tag,
                    message,
                    ex);
            return false;
        }

        boolean shouldNotLog = trackError(tag, message);

        if (!shouldNotLog) {
            int errorCount = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext());
            getLogger().e(tag + ": " + errorCount, message, ex);
            TUDBError error = TUUtilityFunctions.getDBError(ex);
            if (TUDBError.NOT_DB_ERROR != error) {
                TNAT_SDK_Helper.handleDBFailure(error);
            }
        }

        return shouldNotLog;
    }
}
