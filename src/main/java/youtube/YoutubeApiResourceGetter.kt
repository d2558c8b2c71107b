/*
 * Builds request headers and posts a player request through requestPlayer using the config's own
 * client name. It then turns the response into a stream with streamResource; a failed request
 * yields null.
 */
package youtube

import app.config.InnerTubeConfig
import app.telephony.NetworkStateMonitor
import http.HttpHeaderProvider
import http.HttpRequester
import request.RequestDecorator
import video.measurement.VideoManifest
import videotest.VideoResource
import video.measurement.ResourceGetter

/**
 * Resolves a YouTube video id through the player API named by the config, as the config's client.
 */
class YoutubeApiResourceGetter(
    private val networkStateRepository: NetworkStateMonitor,
    private val httpRequester: HttpRequester,
    private val quality: String,
    private val manifest: VideoManifest,
    private val requestDecorator: RequestDecorator,
    private val apiConfig: InnerTubeConfig,
    private val headerProvider: HttpHeaderProvider
) : ResourceGetter {
    override fun getResource(resource: String, urlFormat: String): VideoResource? {
        // The decorator's headers come first. A configured user agent then replaces any User-Agent
        // the decorator set, because Kotlin's map plus overwrites an existing key.
        val headers = requestDecorator.decorate(headerProvider.headers()).let { h ->
            apiConfig.userAgent?.let { h + ("User-Agent" to it) } ?: h
        }
        // A null response from the POST ends resolution with null before any JSON is read.
        val response = requestPlayer(httpRequester, apiConfig, apiConfig.clientName, resource, headers) ?: return null
        // This is also null when the response lacks streamingData or holds no usable URL.
        return streamResource(response, quality, manifest)
    }
}
