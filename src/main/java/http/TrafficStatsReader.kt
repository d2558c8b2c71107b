package http

import android.net.TrafficStats
import android.os.Process

/**
 * Reads this app's received and sent byte counters.
 */
class TrafficStatsReader {
    fun rxBytes(): Long = TrafficStats.getUidRxBytes(Process.myUid())

    fun txBytes(): Long = TrafficStats.getUidTxBytes(Process.myUid())
}
