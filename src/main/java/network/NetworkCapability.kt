package network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells whether the device's traffic currently goes through a VPN.
 */
class NetworkCapability(private val connectivityManager: ConnectivityManager) {

    fun isVpnRunning(): Boolean {
        // No active network counts as no VPN, and so do missing capabilities, through the == true
        // check.
        val network = connectivityManager.activeNetwork ?: return false
        return connectivityManager.getNetworkCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }
}
