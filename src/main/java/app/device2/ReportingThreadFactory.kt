package app.device2

import app.crash.CrashReporter
import java.util.concurrent.ThreadFactory

/**
 * Produces threads whose uncaught exceptions are sent to the crash reporter.
 */
open class ReportingThreadFactory(private val reporter: CrashReporter) : ThreadFactory {
    /**
     * Every thread made here gets its own CrashHandler sharing this factory's reporter.
     */
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable).also {
            // Set uncaught exception handler
            it.uncaughtExceptionHandler = CrashHandler(reporter)
        }
    }
}
