/*
 * Three add/remove pairs, one for each NetworkStateRepository listener type: capability,
 * availability and state. Each remove call takes the listener object that its add call registered.
 */
package net.alletec

import task.stats.NetworkStateRepository.NetworkListener
import task.stats.NetworkStateRepository.NetworkStateListener
import task.stats.NetworkStateRepository.WifiListener

/**
 * Fans the default-network callback out to the engine's listeners.
 */
interface NetworkCallbackMonitor {
    fun addCapabilityListener(listener: NetworkListener)
    fun removeCapabilityListener(listener: NetworkListener)
    fun addAvailabilityListener(listener: WifiListener)
    fun removeAvailabilityListener(listener: WifiListener)
    fun addStateListener(listener: NetworkStateListener)
    fun removeStateListener(listener: NetworkStateListener)
}
