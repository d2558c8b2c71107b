package util

import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Watches the default network while a test runs: once another network takes over, or the network
 * is lost, [hasChanged] stays true until the next [start].
 */
class ContinuousNetworkDetector(private val connectivityManager: ConnectivityManager) {
    private val changed = AtomicBoolean(false)
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start() {
        // Unregisters any earlier callback, so a second start never leaves two registered.
        stop()
        changed.set(false)
        // Taken before registering: the default-network callback reports the current network at
        // once, and that first report must not count as a change.
        val first = connectivityManager.activeNetwork
        callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (network != first) changed.set(true)
            }

            override fun onLost(network: Network) {
                // Any loss counts, even of the network the test started on.
                changed.set(true)
            }
        }.also { connectivityManager.registerDefaultNetworkCallback(it) }
    }

    fun hasChanged(): Boolean = changed.get()

    fun stop() {
        callback?.let { connectivityManager.unregisterNetworkCallback(it) }
        callback = null
    }
}
