package videoplayer

import android.net.Network
import network.EventRecorder
import task.stats.NetworkStateRepository

/**
 * Marks the test's network as changed and records the change when the default network changes
 * during playback.
 */
class ConnectionChangeListener(
    private val player: VideoPlayer,
    private val eventRecorder: EventRecorder
) : NetworkStateRepository.WifiListener {
    override fun onNetworkChanged(network: Network) {
        // Set on every default-network change; resetState clears it before the next run. The event
        // carries the Network's text.
        player.networkChanged = true
        eventRecorder.record("CONNECTION_CHANGED", arrayOf(EventRecorder.Param(network.toString(), "network")), player.elapsed())
    }
}
