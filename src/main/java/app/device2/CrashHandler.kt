package app.device2

import app.crash.CrashReporter

class CrashHandler(private val reporter: CrashReporter) : Thread.UncaughtExceptionHandler {
    // When false, uncaught exceptions are passed to the thread's group instead of the reporter.
    private val delegateToReporter = true

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // The flag is fixed at true, so the thread-group branch is never taken.
        if (delegateToReporter) {
            reporter.reportThrowable(exception)
        } else {
            thread.threadGroup?.uncaughtException(thread, exception)
        }
    }
}
