/*
 * Returns false for a null context, no ConnectivityManager, no active network or no capabilities,
 * and true only when the active network has the Wi-Fi transport.
 */
package app.ping

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Whether the device's data goes over Wi-Fi now. */
object NetworkChecker {
    fun isOnWifi(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }
}
