/*
 * Network callback that refreshes its owning NetworkLiveData from the stored ServiceState whenever
 * capabilities change.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkCapabilityCallback(val owner: NetworkLiveData) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        network.toString()
        networkCapabilities.toString()
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Refreshes only when the connectivity manager returns info for this network and a
        // ServiceState is stored; otherwise the change is ignored.
        owner.connectivityManager?.getNetworkInfo(network)?.let {
            owner.serviceState?.let { NetworkLiveData.updateFromServiceState(owner, it) }
        }
    }
}
