package app.device2

import app.crash.CrashReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A thread pool executor that reports uncaught exceptions.
 *
 * It extends ThreadPoolExecutor by intercepting lifecycle calls so we can
 * catch and report uncaught exceptions that occur in worker threads.
 *
 * @param reporter The crash reporter used to report any uncaught exceptions.
 */
class ReportingThreadPoolExecutor(private val reporter: CrashReporter) : ThreadPoolExecutor(
    0,
    Int.MAX_VALUE,
    60L,
    TimeUnit.SECONDS,
    SynchronousQueue()
) {

    /**
     * Tasks sent with submit() are wrapped in a Future that holds their exception, so throwable
     * arrives null and the cause has to be pulled from the Future.
     */
    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)

        // If no exception was passed in, take it from a completed Future if there is one.
        var exception = throwable
        if (exception == null && runnable is Future<*> ) {
            try {
                // get() is called only when the Future is done, so the worker thread never blocks
                // here.
                if ((runnable as Future<*>).isDone()) {
                    (runnable as Future<*>).get()
                }
            } catch (ce: CancellationException) {
                exception = ce
            } catch (ee: ExecutionException) {
                exception = ee.cause
            } catch (ie: InterruptedException) {
                // The interrupt flag is restored so the pool still sees it; nothing is reported
                // for it.
                Thread.currentThread().interrupt() // ignore/reset
            } catch (e: Exception) {
                exception = e
            }
        }
        // Report if throwable is not a cancellation exception
        if (exception != null && exception !is CancellationException) {
            // Cancellations are expected outcomes and are never reported.
            reporter.reportThrowable(exception)
        }
    }
}
