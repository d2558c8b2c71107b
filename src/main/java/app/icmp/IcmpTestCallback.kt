package app.icmp

/** Told when an ICMP test starts and when it has its result. */
interface IcmpTestCallback {
    fun onTestStarted(result: IcmpTestResult)

    /**
     * Gets the finished result; onTestStarted gets its result as the test begins.
     */
    fun onTestComplete(result: IcmpTestResult)
}
