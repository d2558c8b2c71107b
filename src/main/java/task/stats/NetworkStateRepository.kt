package task.stats

import android.net.Network
import android.net.NetworkCapabilities
import app.config.ConnectionState

/**
 * Facts about the device's networks that the engine stores with its results and that its
 * triggers watch.
 */
interface NetworkStateRepository {
    /** ConnectivityManager TYPE_* of the active network, -1 without one. */
    fun getNetworkType(): Int
    /**
     * Nullable answers mean the value could not be read.
     */
    fun getDataSaverStatus(): Int?
    fun getDnsServers(): ArrayList<String>?
    fun isConnected(): Boolean?
    fun getNetworkSubtype(): Int
    fun isMetered(): Boolean?
    fun isAnyConnected(): Boolean
    fun addNetworkListener(listener: NetworkListener)
    fun removeNetworkListener(listener: NetworkListener)
    /**
     * WifiListener hears the default network of any transport, despite its name.
     */
    fun addWifiListener(listener: WifiListener)
    fun removeWifiListener(listener: WifiListener)
    /**
     * Not nullable, so an implementation must supply some string even off Wi-Fi.
     */
    fun wifiSsid(): String
    fun cellularState(): ConnectionState
    fun isWifiEnabled(): Boolean
    fun wifiState(): ConnectionState

    /** Told when the default network's capabilities change. */
    interface NetworkListener {
        fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities)
    }

    /** Told when the default network appears or is lost. */
    interface WifiListener {
        fun onNetworkChanged(network: Network)
    }

    /** Told whether a default network is available. */
    interface NetworkStateListener {
        fun onAvailabilityChanged(available: Boolean)
    }
}
