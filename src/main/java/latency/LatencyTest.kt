/*
 * Measures HTTP round-trip latency to each configured server on the calling thread, filling a
 * LatencyResult that other threads may read at the same time, so every change to it is made under
 * the lock on its items list, the same lock LatencyResult's readers take. Listeners hear of
 * progress after each request and of the end last. cancel may be called from another thread.
 */
package latency

import android.content.Context
import app.config.SpeedTestConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Latency test: sends [SpeedTestConfig.latencyPacketCount] HTTP requests to each latency server,
 * [SpeedTestConfig.latencyIntervalMs] apart, and records the time to each response.
 */
class LatencyTest(private val config: SpeedTestConfig) : BaseTest() {

    /** Told after each request and once the test has ended. */
    interface LatencyTestListener {
        fun onProgress(result: LatencyResult?)

        fun onComplete()
    }

    @Volatile
    var latencyListener: LatencyTestListener? = null

    @Volatile
    private var cancelled = false

    /** Runs the test on the calling thread, filling [result]. */
    fun doTest(result: LatencyResult, context: Context) {
        testListener?.onTestStarted()
        // Each server's item is added before its requests start, so progress reports already list
        // it with no latencies.
        for (server in config.latencyServers) {
            val item = LatencyResult.Item(server.endpoint)
            synchronized(result.items) { result.items.add(item) }
            for (i in 0 until config.latencyPacketCount) {
                // The break leaves only this server's loop, so each later server still gets an
                // item, with no requests sent.
                if (cancelled) break
                // The interval is waited between requests, not before the first, so n requests
                // take about (n - 1) intervals plus their own time.
                if (i > 0) Thread.sleep(config.latencyIntervalMs.toLong())
                try {
                    val latency = ping(server.endpoint)
                    synchronized(result.items) { item.latencies.add(latency) }
                } catch (e: IOException) {
                    // A failed request counts as lost and adds no latency, so it does not move the
                    // median.
                    synchronized(result.items) { item.lost++ }
                    testListener?.onTestError(e)
                }
                latencyListener?.onProgress(result)
            }
        }
        // The result is reported even after a cancel, followed by the stop notice.
        testListener?.onTestResult(result)
        if (cancelled) testListener?.onTestStopped()
        latencyListener?.onComplete()
    }

    fun cancel() {
        cancelled = true
    }

    private fun ping(url: String): Long {
        // Timing starts before the connection object is made, so the figure includes connection
        // setup as well as the request.
        val start = System.nanoTime()
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = config.latencyTimeoutMs
            connection.readTimeout = config.latencyTimeoutMs
            connection.useCaches = false
            // Reading the response code sends the request and waits for the reply; its value is
            // not needed.
            connection.responseCode
            // Nanoseconds are cut down to whole milliseconds, e.g. 12_345_678 ns gives 12.
            return (System.nanoTime() - start) / 1_000_000
        } finally {
            connection.disconnect()
        }
    }
}
