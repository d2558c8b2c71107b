package throughput

import android.net.TrafficStats
import android.os.SystemClock
import threading.Tracker
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared meter of the running throughput test: counts the bytes the test reads, samples them while
 * the test runs, and turns bytes and time into speeds.
 *
 * The traffic source is 1 (this app's uid counters), 2 (device-wide counters) or 3 (no counters:
 * only the bytes the test itself read are counted). Speeds are in kilobits per second.
 */
object ThroughputMeter {
    const val STATUS_OK = 0
    /**
     * Sentinel for an unreadable counter, kept apart from the 0 that source 3 returns.
     */
    private const val FAILED = -0x8000L

    const val bufferSize = 8192

    var monitorRateMs: Long = 0
    /**
     * The monitor appends under this list's lock; reset swaps in a new list rather than clearing
     * it.
     */
    var samples: ArrayList<Pair<Long, Long>> = ArrayList()

    /** Set to a non-zero value to stop the read loop. */
    @Volatile
    var stopSignal: Double = 0.0
    /**
     * 0 means not started; the monitor takes no samples until it is set.
     */
    @Volatile
    var startNanos: Long = 0
    @Volatile
    var bytesRead: Long = 0
    val connectionChanged = AtomicBoolean(false)

    @Volatile
    private var monitorRunning = false
    private var monitorThread: Thread? = null

    /** Adds a (ms since start, bytes read) sample every [monitorRateMs] while the monitor runs. */
    val monitor = Runnable {
        // The flag is checked only between sleeps; release also interrupts so the thread ends
        // without a full wait.
        while (monitorRunning) {
            try {
                Thread.sleep(monitorRateMs)
            } catch (e: InterruptedException) {
                return@Runnable
            }
            if (startNanos > 0) {
                // Nanoseconds to milliseconds, e.g. 1,500,000,000 ns gives 1500 ms.
                val elapsedMs = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000_000
                synchronized(samples) { samples.add(elapsedMs to bytesRead) }
            }
        }
    }

    fun reset() {
        stopSignal = 0.0
        startNanos = 0
        bytesRead = 0
        connectionChanged.set(false)
        samples = ArrayList()
    }

    fun start(monitor: Runnable, tracker: Tracker) {
        setMonitorRunning(true)
        monitorThread = tracker.newThread(monitor).also { it.start() }
    }

    fun setMonitorRunning(running: Boolean) {
        monitorRunning = running
    }

    fun release(monitor: Runnable) {
        setMonitorRunning(false)
        // Wakes the monitor out of its sleep so it returns now.
        monitorThread?.interrupt()
        monitorThread = null
    }

    /**
     * Current byte counter of the traffic source (received bytes when [download], else sent), or
     * -0x8000 when the counter cannot be read. Source 3 has no counter and reads 0.
     */
    fun measure(download: Boolean, source: Int, uid: Int): Long {
        val bytes = when (source) {
            1 -> if (download) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
            2 -> if (download) TrafficStats.getTotalRxBytes() else TrafficStats.getTotalTxBytes()
            else -> return 0
        }
        // TrafficStats.UNSUPPORTED is turned into FAILED, so callers check one sentinel.
        return if (bytes == TrafficStats.UNSUPPORTED.toLong()) FAILED else bytes
    }

    /**
     * Ends a run: [ResultRecord.throughputAverage] from the bytes the test read, [ResultRecord.speed]
     * from the traffic counter since [startCounter] (the test's own bytes when there is no counter).
     */
    fun record(
        startNanos: Long,
        stopNanos: Long,
        startCounter: Long,
        source: Int,
        uid: Int,
        bytesRead: Long,
        expectedBytes: Int,
        record: ResultRecord
    ) {
        // At least 1 ms, so a run with equal start and stop does not divide by zero.
        val elapsedMs = ((stopNanos - startNanos) / 1_000_000.0).coerceAtLeast(1.0)
        val counter = measure(true, source, uid)
        // Without a usable counter, the test's own bytes stand in for the traffic.
        val counted = if (source == 3 || counter == FAILED) bytesRead else counter - startCounter
        // Bytes times 8 per ms is kilobits per second: 1,000,000 bytes in 2000 ms gives 4000.
        record.throughputAverage = bytesRead * 8 / elapsedMs
        record.speed = counted * 8 / elapsedMs
        // A run that read nothing keeps the expected size.
        record.testSize = if (bytesRead > 0) bytesRead else expectedBytes.toLong()
        record.status = STATUS_OK
    }
}
