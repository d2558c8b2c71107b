/*
 * Shares one platform default-network callback among three kinds of listener and keeps it
 * registered only while at least one listener of any kind exists. A single lock guards all three
 * lists and every dispatch, so adds, removes and callback delivery happen one at a time. The
 * callback is registered when the first listener joins while all lists are empty, and unregistered
 * when a removal leaves all lists empty. Availability changes go to Wifi and state listeners, and
 * capability changes go to capability listeners.
 */
package app.telephony

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import net.alletec.NetworkCallbackMonitor
import app.permissions.PermissionChecker
import task.stats.NetworkStateRepository.NetworkListener
import task.stats.NetworkStateRepository.NetworkStateListener
import task.stats.NetworkStateRepository.WifiListener

class NetworkStateMonitor(
    val connectivityManager: ConnectivityManager,
    val permissionChecker: PermissionChecker
) : NetworkCallbackMonitor {

    /**
     * Guards all three lists, and the platform callback thread also takes it while dispatching.
     */
    private val lock = Any()
    private val capabilityListeners = ArrayList<NetworkListener>()
    private val availabilityListeners = ArrayList<WifiListener>()
    private val stateListeners = ArrayList<NetworkStateListener>()

    override fun addCapabilityListener(listener: NetworkListener) {
        synchronized(lock) {
            // A duplicate add returns early, so each listener is stored once and notified once per
            // event.
            if (capabilityListeners.contains(listener)) return
            if (capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()) {
                registerCallback()
            }
            capabilityListeners.add(listener)
        }
    }

    override fun removeCapabilityListener(listener: NetworkListener) {
        synchronized(lock) {
            // activeBefore and activeAfter are true when all three lists are empty, and
            // unregistering happens only when this removal is what emptied them. Removing an
            // absent listener while the lists are already empty leaves both values true and does
            // nothing.
            val activeBefore = capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            capabilityListeners.remove(listener)
            val activeAfter =
                capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            if (activeAfter && activeBefore != activeAfter) {
                unregisterCallback()
            }
        }
    }

    override fun addAvailabilityListener(listener: WifiListener) {
        synchronized(lock) {
            if (availabilityListeners.contains(listener)) return
            if (capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()) {
                registerCallback()
            }
            availabilityListeners.add(listener)
        }
    }

    override fun removeAvailabilityListener(listener: WifiListener) {
        synchronized(lock) {
            val activeBefore = capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            availabilityListeners.remove(listener)
            val activeAfter =
                capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            if (activeAfter && activeBefore != activeAfter) {
                unregisterCallback()
            }
        }
    }

    override fun addStateListener(listener: NetworkStateListener) {
        synchronized(lock) {
            if (stateListeners.contains(listener)) return
            if (capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()) {
                registerCallback()
            }
            stateListeners.add(listener)
        }
    }

    override fun removeStateListener(listener: NetworkStateListener) {
        synchronized(lock) {
            val activeBefore = capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            stateListeners.remove(listener)
            val activeAfter =
                capabilityListeners.none() && availabilityListeners.none() && stateListeners.none()
            if (activeAfter && activeBefore != activeAfter) {
                unregisterCallback()
            }
        }
    }

    /**
     * Tracks the system default network. Listeners are called while the lock is held, so events
     * are delivered one at a time and never interleave with adds or removes.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            notifyListeners(network, true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            notifyListeners(network, false)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            synchronized(lock) {
                capabilityListeners.forEach { listener ->
                    listener.onCapabilitiesChanged(network, networkCapabilities)
                }
            }
        }

        // The flag is true for onAvailable and false for onLost. Wifi listeners receive only the
        // Network, and state listeners receive only the flag.
        private fun notifyListeners(network: Network, availability: Boolean) {
            synchronized(lock) {
                availabilityListeners.forEach { listener -> listener.onNetworkChanged(network) }
                stateListeners.forEach { listener -> listener.onAvailabilityChanged(availability) }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerCallback() {
        // Without network-state permission nothing is registered, and the same check in
        // unregisterCallback skips the matching unregister.
        if (permissionChecker.hasNetworkStatePermission() == false) return
        try {
            // Any exception from registration is dropped, and the listeners stay stored but get no
            // events.
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (ignored: Exception) {
        }
    }

    private fun unregisterCallback() {
        if (permissionChecker.hasNetworkStatePermission() == false) return
        try {
            // Exceptions are dropped here too, including the one the platform throws for a
            // callback that is not registered.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (ignored: Exception) {
        }
    }
}
