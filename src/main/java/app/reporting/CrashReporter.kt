package app.reporting

/**
 * Where the engine reports errors it catches; SentryCrashReporter sends them to Sentry.
 */
interface CrashReporter {
    fun reportThrowable(e: Throwable)

    fun reportMessage(message: String?)

    fun reportException(e: Exception, message: String)
}
