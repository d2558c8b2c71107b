package videotest

import app.config.VideoConfigItem
import java.util.logging.Logger

/**
 * What the headless video job uses to find a video: the YouTube resolver and a log for routines it
 * does not know.
 */
class VideoResourceFetcher(
    val youtubeResolver: YoutubeResolver,
    val logger: Log
) {
    /** Resolves a YouTube item's resource. */
    fun interface YoutubeResolver {
        /**
         * Nullable, so callers must handle an item that yields no address.
         */
        fun resolve(item: VideoConfigItem): String?
    }

    /** Warnings of the video job. */
    class Log(private val logger: Logger) {
        /**
         * Logs at java.util.logging's WARNING level.
         */
        fun warn(message: String) {
            logger.warning(message)
        }
    }
}
