/*
 * Registers with the network state repository only while it has listeners of its own. It reduces
 * each capability callback to a type and subtype check and sends out a new DeviceConnection only
 * when that pair changes.
 */
package app.device

import android.net.Network
import android.net.NetworkCapabilities
import app.config.DeviceConnection
import task.stats.ConnectionStateMonitor
import task.stats.NetworkStateRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device's data connection as the connection-changed trigger follows it: while it has
 * listeners, each change of the default network's type or subtype starts a new [DeviceConnection].
 */
class ConnectionRepository(private val networkStateRepository: NetworkStateRepository) :
    NetworkStateRepository.NetworkListener {

    private val listeners = CopyOnWriteArrayList<ConnectionStateMonitor.Listener>()
    /**
     * Kept across unregistering, so once listeners return, a change is reported only if the pair
     * differs from the one last seen.
     */
    private var current: DeviceConnection? = null

    fun addListener(listener: ConnectionStateMonitor.Listener) {
        // Checked before the add, so registration happens once, on the first listener; addIfAbsent
        // ignores a listener that is already present.
        if (listeners.isEmpty()) networkStateRepository.addNetworkListener(this)
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ConnectionStateMonitor.Listener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) networkStateRepository.removeNetworkListener(this)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val type = networkStateRepository.getNetworkType()
        val subtype = networkStateRepository.getNetworkSubtype()
        // Example: with current type T and subtype S, a callback reading T and S again returns
        // early, while T with a new subtype makes a new connection.
        if (current?.type == type && current?.mobileSubtype == subtype) return
        val connection = DeviceConnection(type = type, mobileSubtype = subtype, startTime = System.currentTimeMillis())
        current = connection
        listeners.forEach { it.onConnectionChanged2(connection) }
    }
}
