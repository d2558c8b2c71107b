package videotest

import app.config.VideoConfigItem

/**
 * Orders video items by weight, lightest first, for the cumulative weighted pick.
 */
class VideoConfigComparator : Comparator<VideoConfigItem> {
    /**
     * Equal weights compare as 0, so the sort decides their relative order.
     */
    override fun compare(first: VideoConfigItem, second: VideoConfigItem): Int = first.probability.compareTo(second.probability)
}
