package transfer

/**
 * Running totals of one transfer test, shared by its worker threads: bytes moved, time since the
 * first byte, the (time, bytes) samples taken on the way, and the server that took part.
 */
class LatencyResult {
    var firstByteDelay: Long = 0
    var transferTime: Long = 0
    var totalBytes: Long = 0
    val timeSamples = ArrayList<Long>()
    val byteSamples = ArrayList<Long>()
    var ipAddress: String? = null
    var hostName: String? = null

    /** Bytes per transfer time, in kilobits per second; 0 before any time has passed. */
    val speedKbps: Double
        /**
         * Bytes times 8 per ms is kilobits per second: 1,250,000 bytes in 1000 ms gives 10,000.
         */
        @Synchronized get() = if (transferTime > 0) totalBytes * 8.0 / transferTime else 0.0

    /** Adds [bytes] written or read [elapsedMs] after the transfer started. */
    @Synchronized
    fun add(bytes: Long, elapsedMs: Long, sample: Boolean) {
        totalBytes += bytes
        // Replaced, not summed: all workers measure from one shared start.
        transferTime = elapsedMs
        if (sample) {
            timeSamples.add(elapsedMs)
            // Stores the running total, not this chunk's size.
            byteSamples.add(totalBytes)
        }
    }
}
