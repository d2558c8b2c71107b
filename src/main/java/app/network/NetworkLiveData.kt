/*
 * Gathers connection type, transport, subtype, Wi-Fi SSID and operator name into one shared
 * NetworkUiState, and publishes it while observed. onActive subscribes to telephony service-state
 * changes and connectivity broadcasts. It also registers an internet-capability network callback,
 * but only on Lollipop or later with ACCESS_NETWORK_STATE; onInactive undoes all three.
 * updateFromServiceState turns a ServiceState into a network type and calls updateNetworkState,
 * which fills the state and emits it. Each update mutates and re-emits the same NetworkUiState
 * instance.
 */
package app.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.NetworkRegistrationInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.device2.DeviceSdk
import app.networkstate.ConnectionType
import app.networkstate.NetworkUiState
import app.nrstate.NrStateFallbackResolver
import app.permissions.PermissionsManager
import app.regex.NrStateRegexMatcher
import util.TelephonyUtils

class NetworkLiveData(
    val context: Context,
    val telephonyManager: TelephonyManager?,
    val connectivityManager: ConnectivityManager?,
    val wifiManager: WifiManager?,
    val nrStateMatcher: NrStateRegexMatcher,
    val deviceSdk: DeviceSdk,
    val networkUiState: NetworkUiState,
    val permissionsManager: PermissionsManager,
    val fallbackResolver: NrStateFallbackResolver?
) : LiveData<NetworkUiState>() {

    /**
     * Replaced on each activation and kept, so onInactive unregisters the same instance that was
     * registered.
     */
    var callback: NetworkCapabilityCallback? = null
    /**
     * Latest ServiceState, read by NetworkCapabilityCallback; while it is null, capability changes
     * cause no refresh.
     */
    @JvmField
    var serviceState: ServiceState? = null
    /**
     * Captures the text after "nrState=" up to the first non-word character. For example,
     * "nrState=CONNECTED, x" yields "CONNECTED".
     */
    val nrStateRegex = "(?<=nrState=)(.*?)(?=\\W)"

    val connectivityReceiver: NetworkStateReceiver =
        NetworkStateReceiver(
            this
        )
    val phoneStateListener: ServiceStatePhoneListener =
        ServiceStatePhoneListener(
            this
        )

    @SuppressLint("NewApi")
    override fun onActive() {
        telephonyManager?.let { tm ->
            tm.listen(
                phoneStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
            )
        }

        // onInactive checks the same condition before unregistering, so it only unregisters a
        // callback that this path could have registered.
        if (deviceSdk.isLollipopOrLater && permissionsManager.hasPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) {
            val requestBuilder = NetworkRequest.Builder()
            val request = requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            callback = NetworkCapabilityCallback(this)
            connectivityManager?.registerNetworkCallback(request, callback!!)
        }

        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(connectivityReceiver, filter)
    }

    @SuppressLint("NewApi")
    override fun onInactive() {
        telephonyManager?.let { tm ->
            tm.listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE
            )
        }
        if (deviceSdk.isLollipopOrLater && permissionsManager.hasPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) {
            callback?.let {
                connectivityManager?.unregisterNetworkCallback(it)
            }
        }
        context.unregisterReceiver(connectivityReceiver)
    }

    @SuppressLint("MissingPermission")
    fun updateNetworkState(networkType: Int, operatorName: String) {
        val networkInfo = connectivityManager?.activeNetworkInfo
        val state = networkInfo?.state
        val networkUiStateHS = networkUiState
        networkInfo.toString()
        networkUiState.toString()
        // Only CONNECTING or CONNECTED counts as up. A null networkInfo or any other state resets
        // the type to NONE and sets transport and subtype to -1.
        if (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED) {
            if (networkInfo?.type == ConnectivityManager.TYPE_WIFI) {
                networkUiStateHS.connectionType = (ConnectionType.WIFI)
                networkUiStateHS.transportType = (NetworkCapabilities.TRANSPORT_WIFI)
                networkUiStateHS.networkSubtype = (-1)
            } else if (networkInfo?.type == ConnectivityManager.TYPE_MOBILE) {
                networkUiStateHS.connectionType = (ConnectionType.MOBILE)
                networkUiStateHS.transportType = (NetworkCapabilities.TRANSPORT_CELLULAR)
                networkUiStateHS.networkSubtype = networkInfo.subtype
            }
        } else {
            networkUiStateHS.connectionType = (ConnectionType.NONE)
            networkUiStateHS.transportType = (-1)
            networkUiStateHS.networkSubtype = (-1)
        }

        networkUiState.toString()
        // A non-negative telephony type overrides the subtype set above, while -1 keeps it. For
        // example, an NR-connected state passes NETWORK_TYPE_NR even if the active network info
        // reports LTE.
        if (networkType > -1) {
            networkUiState.networkSubtype = (networkType)
        }
        wifiManager?.let { wm ->
            val wifiInfo = wm.connectionInfo
            var wiFissid = wifiInfo.ssid ?: ""
            // Removes the quotes that Android puts around UTF-8 SSIDs, so "\"Home\"" becomes Home.
            wiFissid = wiFissid.replace("\"", "")
            networkUiState.ssid = (wiFissid)
        }
        networkUiState.operatorName = (operatorName)

        networkUiState.toString()

        // Assigning value requires the main thread; the network callback runs on its own thread
        // and posts instead.
        if (Looper.myLooper() == Looper.getMainLooper()) value = networkUiState else postValue(networkUiState)
    }

    companion object {

        /**
         * Called by NetworkCapabilityCallback with the stored ServiceState. It chooses the network
         * type to pass to updateNetworkState.
         */
        @JvmStatic
        fun updateFromServiceState(owner: NetworkLiveData, serviceStateX: ServiceState) {
            serviceStateX.toString()
            val nrStateStringValue = owner.nrStateRegex
            val resolver = owner.fallbackResolver
            var nrState = owner.nrStateMatcher.matchNrState(serviceStateX, nrStateStringValue)

            // A null or negative regex result counts as unknown. It goes to the fallback resolver
            // when one is set; otherwise it stays as is.
            if ((nrState == null || nrState < 0) && resolver != null) {
                nrState = resolver.resolveNrState(serviceStateX)
            }

            // Without a TelephonyManager nothing is published from this path.
            owner.telephonyManager?.let { tm ->
                if (owner.deviceSdk.isAndroid10OrLater) {
                    // On Android 10 or later, NR connected forces NETWORK_TYPE_NR. Otherwise the
                    // data network type is read only with phone-state permission, and without it
                    // -1 keeps the subtype derived from connectivity.
                    if (nrState == NetworkRegistrationInfo.NR_STATE_CONNECTED) {
                        owner.updateNetworkState(TelephonyManager.NETWORK_TYPE_NR, TelephonyUtils.getOperatorName(tm))
                    } else if (owner.permissionsManager.hasPhoneStatePermission()) {
                        owner.updateNetworkState(tm.dataNetworkType, TelephonyUtils.getOperatorName(tm))
                    } else {
                        owner.updateNetworkState(-1, TelephonyUtils.getOperatorName(tm))
                    }
                } else {
                    // Before Android 10, the general networkType is read without a permission
                    // check.
                    owner.updateNetworkState(tm.networkType, TelephonyUtils.getOperatorName(tm))
                }
            }
        }
    }
}
