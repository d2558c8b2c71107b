package videotest

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Names the interface the device's default network uses (WIFI, MOBILE, ETHERNET or NONE).
 */
class NetworkInfoProvider(private val connectivityManager: ConnectivityManager?) {
    fun interfaceName(): String {
        val capabilities = try {
            // A null manager, no active network or a SecurityException all yield null here, which
            // gives NONE.
            connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        } catch (e: SecurityException) {
            null
        } ?: return "NONE"
        return when {
            // Checked in this order, so a network with several transports is named by the first
            // match.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }

    /** Makes a provider for a connectivity manager. */
    class Factory {
        fun create(connectivityManager: ConnectivityManager?): NetworkInfoProvider = NetworkInfoProvider(connectivityManager)
    }
}
