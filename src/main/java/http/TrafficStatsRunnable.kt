package http

/**
 * Samples the app's traffic every 500 ms, as bytes since sampling began, until interrupted.
 */
class TrafficStatsRunnable(private val monitor: TrafficStatsMonitor) : Runnable {
    override fun run() {
        val rxStart = monitor.reader.rxBytes()
        val txStart = monitor.reader.txBytes()
        try {
            while (!Thread.currentThread().isInterrupted) {
                monitor.listener.onTrafficSample(monitor.reader.rxBytes() - rxStart, monitor.reader.txBytes() - txStart)
                Thread.sleep(500L)
            }
        } catch (e: InterruptedException) {
            // the test ended
        }
    }
}
