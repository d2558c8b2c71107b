package connectivity

import app.telephony.NetworkStateMonitor
import task.stats.NetworkStateRepository
import java.util.concurrent.ThreadFactory

/**
 * Watches the default network during a test and tells [listener] when it changes.
 */
class NetworkMonitor(
    private val networkStateRepository: NetworkStateMonitor,
    private val listener: NetworkStateRepository.WifiListener,
    private val threadFactory: ThreadFactory
) {
    fun start() {
        networkStateRepository.addAvailabilityListener(listener)
    }

    /**
     * Removes the same listener that start added; pair each start with a stop.
     */
    fun stop() {
        networkStateRepository.removeAvailabilityListener(listener)
    }
}
