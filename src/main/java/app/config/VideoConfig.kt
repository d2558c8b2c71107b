package app.config

/**
 * Video test settings: player buffers, the test's timeouts and length, the videos to pick from,
 * the YouTube request and parsing settings, the adaptive playback settings and the remote resolver.
 */
data class VideoConfig(
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    val maxBufferMs: Int,
    val minBufferMs: Int,
    val globalTimeout: Long,
    val seekingTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val videoInfoRequestTimeout: Long,
    val items: List<VideoConfigItem>,
    val testLength: Long,
    val youtubeUrlFormat: String,
    val isSeekingEnabled: Boolean,
    val youtubeParserVersion: Int,
    val youtubeApiConfig: InnerTubeConfig,
    val youtubeConsentUrl: String,
    val youtubePlayerResponseRegex: String,
    val youtubeConsentFormRegex: String,
    val exoPlayerConfig: AdaptiveConfig,
    val remoteUrlEndpoint: String
) {
    /**
     * Read through youtubeApiConfig each time, so it always matches the client name of the
     * request.
     */
    val youtubeClientName: String get() = youtubeApiConfig.clientName

    /**
     * Null when the configuration gives no user agent.
     */
    val youtubeRequestHeader: String? get() = youtubeApiConfig.userAgent

    /**
     * This is the same object as youtubeApiConfig under another name.
     */
    val youtubeRequestParameters: InnerTubeConfig get() = youtubeApiConfig
}
