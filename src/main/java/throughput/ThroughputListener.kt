package throughput

/**
 * Told when a download throughput test starts, ends, or cannot run.
 */
interface ThroughputListener {
    fun onTestStarted2(result: ThroughputDownloadTestResult)

    fun onTestComplete2(result: ThroughputDownloadTestResult)

    /**
     * Nullable: an error can come before any result exists.
     */
    fun onTestError2(result: ThroughputDownloadTestResult?)
}
