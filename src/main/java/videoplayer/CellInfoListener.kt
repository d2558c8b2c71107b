package videoplayer

import network.EventRecorder

/**
 * Records each change of the cellular network type seen during playback.
 */
class CellInfoListener(
    private val player: VideoPlayer,
    private val eventRecorder: EventRecorder
) {
    fun onCellInfoChanged(networkType: Int) {
        // The type is recorded as decimal text under network_type, timed from the test's start.
        eventRecorder.record("CELL_CHANGED", arrayOf(EventRecorder.Param(networkType.toString(), "network_type")), player.elapsed())
    }
}
