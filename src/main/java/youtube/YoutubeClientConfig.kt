package youtube

/**
 * The client a YouTube player request says it comes from.
 */
data class YoutubeClientConfig(val clientName: String)
