package app.crash

/**
 * Sends faults the engine meets to the crash-reporting service.
 */
interface CrashReporter {
    fun reportThrowable(e: Throwable)
    /**
     * The message may be null.
     */
    fun reportMessage(message: String?)
    fun reportException(e: Exception, message: String)
}
