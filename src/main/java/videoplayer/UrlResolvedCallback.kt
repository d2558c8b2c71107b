package videoplayer

/**
 * Takes the host and address the video URL resolved to and records them on the player.
 */
class UrlResolvedCallback(private val player: VideoPlayer) {
    fun onUrlResolved(host: String, ip: String) {
        player.host = host
        player.ip = ip
        player.addEvent("URL_RESOLVED", "$host/$ip")
    }

    fun onUrlResolveFailed(host: String) {
        // Setting host, even on failure, keeps VIDEO_INFO_REQUEST_TIMEOUT from ending the test.
        player.host = host
        player.addEvent("URL_RESOLVE_FAILED", host)
    }
}
