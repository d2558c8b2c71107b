package facebook

import app.telephony.NetworkStateMonitor
import http.HttpHeaderProvider
import http.HttpRequester
import videotest.VideoResource
import video.measurement.ResourceGetter

/**
 * Resolves a Facebook video id from its page: the HD source when the quality asks for HD, else
 * the SD one.
 */
class FacebookResourceGetter(
    private val networkStateRepository: NetworkStateMonitor,
    private val httpRequester: HttpRequester,
    private val quality: String,
    private val headerProvider: HttpHeaderProvider
) : ResourceGetter {
    override fun getResource(resource: String, urlFormat: String): VideoResource? {
        // urlFormat needs one %s for the video id; a failed request gives null.
        val page = httpRequester.get(String.format(urlFormat, resource), headerProvider.headers()) ?: return null
        // Any quality containing "HD", in any case (such as "FHD"), asks for the HD source.
        val key = if (quality.contains("HD", ignoreCase = true)) "hd_src" else "sd_src"
        // The page escapes '/' as "\/", so "a\/b.mp4" becomes "a/b.mp4". A missing key gives null,
        // with no fallback to the other quality.
        val url = Regex("\"$key\":\"([^\"]+)\"").find(page)?.groupValues?.get(1)?.replace("\\/", "/") ?: return null
        return VideoResource(url)
    }
}
