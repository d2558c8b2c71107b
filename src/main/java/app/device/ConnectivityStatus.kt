package app.device

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.config.ConnectionState
import app.device2.DeviceSdk
import app.net.IpV4Obfuscator
import app.net.IpV6Obfuscator
import app.permissions.PermissionChecker
import net.alletec.NetworkCallbackMonitor
import app.wifi.WifiStatus
import task.stats.NetworkStateRepository
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

class ConnectivityStatus(
    private val deviceSdk: DeviceSdk,
    private val wifiManager: WifiManager,
    private val connectivityManager: ConnectivityManager,
    private val networkCallbackMonitor: NetworkCallbackMonitor,
    private val permissionChecker: PermissionChecker,
    private val ipV4Obfuscator: IpV4Obfuscator,
    private val ipV6Obfuscator: IpV6Obfuscator,
    private val currentWifiStatus: WifiStatus
) : NetworkStateRepository {
    /**
     * Returns the legacy ConnectivityManager type constant of the active network, or -1 when there
     * is no active network.
     */
    override fun getNetworkType(): Int {
        val activeNetwork = connectivityManager.activeNetworkInfo
        val type = activeNetwork?.type ?: -1
        "Network type: ${describeNetworkType(type)}"
        return type
    }

    @SuppressLint("NewApi")
    override fun getDataSaverStatus(): Int? {
        // Data saver status exists only from Nougat on, so older devices get null rather than an
        // invented value.
        return if (deviceSdk.isNougatOrLater)
            connectivityManager.restrictBackgroundStatus
        else
            null
    }

    override fun getDnsServers(): ArrayList<String>? {
        // Returns null below Lollipop, or unless the permission check yields exactly true, so a
        // null from the checker counts as no permission.
        if (!deviceSdk.isLollipopOrLater ||
            !deviceSdk.isLollipopOrLater ||
            permissionChecker.hasNetworkStatePermission() != true
        ) {
            return null
        }
        val dns = ArrayList<InetAddress>()
        // Walks every network, but the transport filter is picked from the active network's legacy
        // type, so only networks matching the active connection's transport and offering internet
        // add DNS servers; with Wi-Fi active, for example, a cellular network's servers are
        // skipped, and an active type outside both groups adds nothing.
        for (network in connectivityManager.allNetworks) {
            val connectivityManagerNetworkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (connectivityManagerNetworkCapabilities != null) {
                when (getNetworkType()) {
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE_SUPL,
                    ConnectivityManager.TYPE_MOBILE_DUN,
                    ConnectivityManager.TYPE_MOBILE_HIPRI -> if (connectivityManagerNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                        connectivityManagerNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    ) {
                        val connectionProperties = connectivityManager.getLinkProperties(network)
                        // A network with no link properties contributes no servers.
                        dns.addAll(
                            connectionProperties?.dnsServers ?: emptyList()
                        )
                    }

                    ConnectivityManager.TYPE_WIFI,
                    ConnectivityManager.TYPE_WIMAX -> if (connectivityManagerNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        connectivityManagerNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    ) {
                        val connectionProperties = connectivityManager.getLinkProperties(network)
                        dns.addAll(connectionProperties?.dnsServers ?: emptyList())
                    }
                }
            }
        }
        val dnsStrings = ArrayList<String>()
        for (element in dns) {
            val dnsServer =
                if (!element.isSiteLocalAddress && !element.isLinkLocalAddress) {
                    when (element) {
                        is Inet4Address ->
                            ipV4Obfuscator.obfuscate(element.hostAddress)

                        is Inet6Address ->
                            ipV6Obfuscator.obfuscate(element.hostAddress)

                        else -> element.hostAddress
                    }
                } else
                    null
            if (dnsServer != null) {
                dnsStrings.add(dnsServer)
            }
        }
        // An empty result is reported as null, so callers never receive an empty list.
        return if (dnsStrings.isEmpty()) null else dnsStrings
    }

    override fun isConnected(): Boolean? {
        val activeNetwork = connectivityManager.activeNetworkInfo
        // Null when there is no active network.
        return activeNetwork?.isConnected
    }

    @SuppressLint("NewApi")
    override fun getNetworkSubtype(): Int {
        // Returns the subtype of the first network in allNetworks whose legacy type is mobile,
        // even if that network is not the active one; below Lollipop, or with no mobile network,
        // the result is NETWORK_TYPE_UNKNOWN.
        if (deviceSdk.isLollipopOrLater) {
            for (network in connectivityManager.allNetworks) {
                val networkInfo = connectivityManager.getNetworkInfo(network)
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return networkInfo.subtype
                }
            }
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    override fun isMetered(): Boolean? {
        // Null whenever the permission check is not exactly true.
        return if (permissionChecker.hasNetworkStatePermission() == true) {
            connectivityManager.isActiveNetworkMetered
        } else {
            null
        }
    }

    override fun isAnyConnected(): Boolean {
        // True if cellular or Wi-Fi reports CONNECTED; when both report UNKNOWN, for example with
        // no active network, the result is false.
        return getTransportState(
            NetworkCapabilities.TRANSPORT_CELLULAR,
            ConnectivityManager.TYPE_MOBILE
        ) == ConnectionState.CONNECTED ||
                getTransportState(
                    NetworkCapabilities.TRANSPORT_WIFI,
                    ConnectivityManager.TYPE_WIFI
                ) == ConnectionState.CONNECTED
    }

    /**
     * On Android 10 and later only the active network's capabilities are checked for the
     * transport, so a transport that is up but not active reads DISCONNECTED, and UNKNOWN means
     * those capabilities could not be read. Older versions require the legacy type to match and
     * the network to be connected, and return UNKNOWN with no active network.
     */
    @SuppressLint("NewApi")
    fun getTransportState(transport: Int, transportType: Int): ConnectionState {
        if (deviceSdk.isAndroid10OrLater) {
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                ?: return ConnectionState.UNKNOWN
            return if (networkCapabilities.hasTransport(transport))
                ConnectionState.CONNECTED
            else
                ConnectionState.DISCONNECTED

        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
                ?: return ConnectionState.UNKNOWN
            return activeNetworkInfo.run {
                val tmp = type == transportType && isConnected
                describeNetworkType(type)
                isConnected
                "expectedConnectedTransport: $tmp"

                if (tmp) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
            }
        }
    }

    /**
     * Network listeners go to the monitor's capability callbacks, while Wi-Fi listeners below go
     * to its availability callbacks.
     */
    override fun addNetworkListener(listener: NetworkStateRepository.NetworkListener) {
        networkCallbackMonitor.addCapabilityListener(listener)
    }

    override fun removeNetworkListener(listener: NetworkStateRepository.NetworkListener) {
        networkCallbackMonitor.removeCapabilityListener(listener)
    }

    override fun addWifiListener(listener: NetworkStateRepository.WifiListener) {
        networkCallbackMonitor.addAvailabilityListener(listener)
    }

    override fun removeWifiListener(listener: NetworkStateRepository.WifiListener) {
        networkCallbackMonitor.removeAvailabilityListener(listener)
    }

    override fun wifiSsid(): String = currentWifiStatus.ssid()

    /**
     * Cellular and Wi-Fi state reuse getTransportState with the matching transport constant and
     * legacy type.
     */
    @SuppressLint("InlinedApi")
    override fun cellularState(): ConnectionState =
        getTransportState(
            NetworkCapabilities.TRANSPORT_CELLULAR,
            ConnectivityManager.TYPE_MOBILE
        )

    override fun isWifiEnabled(): Boolean = wifiManager.isWifiEnabled

    @SuppressLint("InlinedApi")
    override fun wifiState(): ConnectionState =
        getTransportState(
            NetworkCapabilities.TRANSPORT_WIFI,
            ConnectivityManager.TYPE_WIFI
        )

    companion object {
        // Builds a readable label for a legacy type: 1 gives "WIFI (1)", -1, which getNetworkType
        // uses for no network, gives "None (-1)", and null falls to "Unknown type (null)".
        fun describeNetworkType(type: Int?): String {
            return when (type) {
                ConnectivityManager.TYPE_MOBILE -> "Mobile ($type)"
                ConnectivityManager.TYPE_WIFI -> "WIFI ($type)"
                -1 -> "None ($type)"
                else -> "Unknown type ($type)"
            }
        }
    }
}
