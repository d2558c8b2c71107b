package youtube

import request.RequestDecorator

/**
 * Sends the configured YouTube request header as the user agent of a resource request.
 */
class YoutubeRequestDecorator(private val requestHeader: String?) : RequestDecorator() {
    /**
     * A null or empty header leaves the headers unchanged. Otherwise it replaces any existing
     * User-Agent.
     */
    override fun decorate(headers: Map<String, String>): Map<String, String> =
        if (requestHeader.isNullOrEmpty()) headers else headers + ("User-Agent" to requestHeader)
}
