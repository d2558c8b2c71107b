package mappers

import live.LiveVideoChecker

/**
 * Live check for Twitch addresses: a channel is live, a recorded video (/videos/) is not.
 */
class VideoMeasurementResultMapper : LiveVideoChecker {
    /**
     * Any other address, even an offline channel, counts as live.
     */
    override fun isLive(url: String): Boolean = !url.contains("/videos/")
}
