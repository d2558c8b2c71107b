package live

/**
 * Tells whether a video address is a live stream.
 */
interface LiveVideoChecker {
    /**
     * Depending on the implementation, it decides from the address alone or from the fetched page.
     */
    fun isLive(url: String): Boolean
}
