package remote

/**
 * The video a remote resolver is asked about: platform, quality and resource.
 */
data class RemoteVideoInfo(val platform: String, val quality: String, val resource: String)
