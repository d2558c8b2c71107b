package live

import net.HttpConnectionProvider
import parsing.ResponseParser

/**
 * A Facebook video is live when its page says so.
 */
class FacebookLiveVideoChecker(
    private val httpConnectionProvider: HttpConnectionProvider,
    private val responseParser: ResponseParser
) : LiveVideoChecker {
    /**
     * A page that cannot be read, parsed as null, counts as not live.
     */
    override fun isLive(url: String): Boolean =
        responseParser.parse(httpConnectionProvider.open(url))?.contains("\"is_live\":true") ?: false
}
