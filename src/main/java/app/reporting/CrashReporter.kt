package app.reporting

/**
 * Where the app reports caught errors and notable messages (Sentry when it is configured).
 */
interface CrashReporter {
    fun reportThrowable(e: Throwable)

    fun reportMessage(message: String?)

    fun reportException(e: Exception, message: String)
}
