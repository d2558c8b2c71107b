package youtubelive

import live.LiveVideoChecker

/**
 * A YouTube address is live when it points at a live page.
 */
class YoutubeLiveVideoChecker : LiveVideoChecker {
    /**
     * Plain substring match anywhere in the address, so a query or path like "/lively" also
     * counts.
     */
    override fun isLive(url: String): Boolean = url.contains("/live")
}
