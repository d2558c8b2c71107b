package videoplayer

/**
 * Appends each traffic sample (bytes received and sent since the test started) to the player's
 * traffic events.
 */
class TrafficStatsListener(private val player: VideoPlayer) {
    fun onTrafficSample(rxBytes: Long, txBytes: Long) {
        player.addTrafficEvent(rxBytes, txBytes)
    }
}
