package connection

import network.state.NetworkTypeTracker
import task.stats.NetworkStateRepository
import telephony.TelephonyFactory

/**
 * Makes a [NetworkTypeTracker] that starts from the connection and network type of the moment it
 * is made.
 */
class ConnectionSwitcherFactory(
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory,
) {
    /**
     * Each call builds a new tracker; none is cached or shared.
     */
    fun create(): NetworkTypeTracker = NetworkTypeTracker(networkStateRepository, telephonyFactory)
}
