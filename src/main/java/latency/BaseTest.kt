package latency

/**
 * Base of a measurement test: tells its [testListener] when it starts, stops, fails and what it
 * measured.
 */
abstract class BaseTest {
    /** Told how a test run goes. */
    interface ObserverListener {
        fun onTestStarted()

        fun onTestResult(result: LatencyResult?)

        fun onTestError(e: Exception)

        fun onTestStopped()
    }

    /**
     * Volatile because the test thread reads it while another thread may replace it.
     */
    @Volatile
    var testListener: ObserverListener? = null
}
