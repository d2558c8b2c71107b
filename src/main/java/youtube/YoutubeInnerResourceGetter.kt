/*
 * Posts a player request through requestPlayer with the client name from YoutubeClientConfig; the
 * URL, version and key come from the InnerTube config. The response goes to streamResource, which
 * picks the manifest or the stream of the wanted quality.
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
 * Resolves a YouTube video id through the player endpoint, asking as the configured client.
 */
class YoutubeInnerResourceGetter(
    private val networkStateRepository: NetworkStateMonitor,
    private val httpRequester: HttpRequester,
    private val quality: String,
    private val manifest: VideoManifest,
    private val requestDecorator: RequestDecorator,
    private val clientConfig: YoutubeClientConfig,
    private val requestParameters: InnerTubeConfig,
    private val headerProvider: HttpHeaderProvider
) : ResourceGetter {
    override fun getResource(resource: String, urlFormat: String): VideoResource? {
        // Headers are the provider's set passed through the decorator. Unlike the API getter, this
        // getter adds no user agent from the InnerTube config.
        val response = requestPlayer(httpRequester, requestParameters, clientConfig.clientName, resource,
            requestDecorator.decorate(headerProvider.headers())) ?: return null
        // This yields null when the response has no streamingData or no matching URL.
        return streamResource(response, quality, manifest)
    }
}
