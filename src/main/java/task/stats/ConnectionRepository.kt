package task.stats

import android.net.ConnectivityManager
import android.net.Network

/**
 * The network the device uses for data now, as the speed tests read it at their start and end.
 */
class ConnectionRepository(private val connectivityManager: ConnectivityManager) {
    /**
     * Null when no network is active.
     */
    fun currentNetwork(): Network? = connectivityManager.activeNetwork
}
