/*
 * Builds crash-reporting threads and names them TUT-0, TUT-1 and so on, in creation order.
 */
package app.device2

import app.crash.CrashReporter

/**
 * Produces identifiable threads.
 */
class NumberedThreadFactory(reporter: CrashReporter) : ReportingThreadFactory(reporter) {

    private var threadCount: Int = 0

    override fun newThread(runnable: Runnable): Thread =
        super.newThread(runnable).apply {
            name = "TUT-" + threadCount++
        }
}
