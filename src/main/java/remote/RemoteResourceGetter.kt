/*
 * Posts a JSON description of a video to a resolver endpoint and wraps the address it answers with
 * in a VideoResource. The request carries the platform and quality, the formatted address and a
 * live flag. When a PlatformConfig is present, it also carries the client name and version.
 */
package remote

import app.telephony.NetworkStateMonitor
import config.PlatformConfig
import http.HttpHeaderProvider
import http.HttpRequester
import live.LiveVideoChecker
import org.json.JSONObject
import videotest.VideoResource
import video.measurement.ResourceGetter

/**
 * Resolves an adaptive or live video through the remote resolver endpoint: posts the platform,
 * address, quality and whether it is live, and plays the address it answers with.
 */
class RemoteResourceGetter(
    private val networkStateRepository: NetworkStateMonitor,
    private val httpRequester: HttpRequester,
    private val responseMapper: RemoteUrlResponseMapper,
    private val videoInfo: RemoteVideoInfo,
    private val endpoint: String,
    private val liveVideoChecker: LiveVideoChecker?,
    private val platformConfig: PlatformConfig?,
    private val headerProvider: HttpHeaderProvider
) : ResourceGetter {
    override fun getResource(resource: String, urlFormat: String): VideoResource? {
        // The resource fills the format's placeholder: for example, format "v/%s" with "abc" gives
        // "v/abc".
        val url = String.format(urlFormat, resource)
        val request = JSONObject()
            .put("platform", videoInfo.platform)
            .put("url", url)
            .put("quality", videoInfo.quality)
            .put("live", liveVideoChecker?.isLive(url) ?: false)
        platformConfig?.let { request.put("client", it.name).put("client_version", it.version) }
        // The JSON content type comes after the provider's headers in the map sum, so it replaces
        // any Content-Type they hold. A null reply ends the call with null.
        val response = httpRequester.post(endpoint, headerProvider.headers() + ("Content-Type" to "application/json"),
            request.toString()) ?: return null
        // If the mapper finds no address, the result is null rather than an empty VideoResource.
        return responseMapper.map(response)?.let { VideoResource(it) }
    }
}
