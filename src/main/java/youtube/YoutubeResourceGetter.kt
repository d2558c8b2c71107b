package youtube

import app.telephony.NetworkStateMonitor
import http.HttpHeaderProvider
import http.HttpRequester
import org.json.JSONException
import org.json.JSONObject
import request.RequestDecorator
import video.measurement.VideoManifest
import videotest.VideoResource
import video.measurement.ResourceGetter
import java.net.URLDecoder

/**
 * Resolves a YouTube video id through the video-info URL: reads the player response it carries
 * and takes the manifest or the stream of the requested quality.
 */
class YoutubeResourceGetter(
    private val networkStateRepository: NetworkStateMonitor,
    private val httpRequester: HttpRequester,
    private val quality: String,
    private val manifest: VideoManifest,
    private val requestDecorator: RequestDecorator,
    private val headerProvider: HttpHeaderProvider
) : ResourceGetter {
    override fun getResource(resource: String, urlFormat: String): VideoResource? {
        // urlFormat takes the video id through its single %s.
        val body = httpRequester.get(String.format(urlFormat, resource), requestDecorator.decorate(headerProvider.headers()))
            ?: return null
        // The body is form-encoded key=value pairs joined by '&'. Only the part after the first
        // '=' is decoded, and URLDecoder also turns '+' into a space.
        val playerResponse = body.split('&').firstOrNull { it.startsWith("player_response=") }
            ?.substringAfter('=')?.let { URLDecoder.decode(it, "UTF-8") } ?: return null
        return streamResource(playerResponse, quality, manifest)
    }
}

/**
 * The stream a YouTube player response offers: its HLS or DASH manifest when one is asked for,
 * else the format whose quality label matches [quality], else the first format.
 */
internal fun streamResource(playerResponse: String, quality: String, manifest: VideoManifest): VideoResource? = try {
    // A missing streamingData, or a response that is not JSON, throws JSONException, which gives
    // null.
    val streamingData = JSONObject(playerResponse).getJSONObject("streamingData")
    val url = when (manifest) {
        // optString returns "" when the manifest is absent, and the empty check below then gives
        // null.
        VideoManifest.HLS -> streamingData.optString("hlsManifestUrl")
        VideoManifest.DASH -> streamingData.optString("dashManifestUrl")
        VideoManifest.NONE -> {
            val formats = streamingData.getJSONArray("formats")
            // Example: quality "720p" picks the first format labelled 720p. With no match the
            // first format is used, and an empty array gives null.
            val all = (0 until formats.length()).map { formats.getJSONObject(it) }
            (all.firstOrNull { it.optString("qualityLabel") == quality } ?: all.firstOrNull())?.optString("url")
        }
    }
    if (url.isNullOrEmpty()) null else VideoResource(url)
} catch (e: JSONException) {
    null
}

/** Asks a YouTube player endpoint for [videoId] as [clientName] and returns its player response. */
internal fun requestPlayer(
    httpRequester: HttpRequester,
    config: app.config.InnerTubeConfig,
    clientName: String,
    videoId: String,
    headers: Map<String, String>
): String? {
    val body = JSONObject()
        .put("videoId", videoId)
        .put("context", JSONObject().put("client", JSONObject().put("clientName", clientName).put("clientVersion", config.clientVersion)))
    // The key is added as a query parameter only when one is configured.
    val url = if (config.key.isEmpty()) config.url else "${config.url}?key=${config.key}"
    // Content-Type is added last, so it overrides a caller's header of the same name.
    return httpRequester.post(url, headers + ("Content-Type" to "application/json"), body.toString())
}
