package http

import videoplayer.TrafficStatsListener
import java.util.concurrent.ThreadFactory

/**
 * The traffic sampling of one video test: the counters it reads, who gets the samples and the
 * thread that samples.
 */
class TrafficStatsMonitor(
    val reader: TrafficStatsReader,
    val listener: TrafficStatsListener,
    val threadFactory: ThreadFactory
) {
    var thread: Thread? = null
}
