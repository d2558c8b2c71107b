package throughput

/**
 * Told when a server response test starts and when it has its result.
 */
interface ThroughputListener2 {
    /**
     * Unlike ThroughputListener, there is no error callback here.
     */
    fun onTestStarted(result: ThroughputServerResponseTestResult)

    fun onTestComplete(result: ThroughputServerResponseTestResult)
}
