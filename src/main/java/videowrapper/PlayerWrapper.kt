package videowrapper

import remote.RemoteResourceGetter
import videoplayer.VideoPlayer
import videoplayer.VideoResourceGetter

/**
 * One video test's player with what it plays: platform, resource, URL format, the getters that
 * resolve the resource and the test length.
 */
class PlayerWrapper(
    val player: VideoPlayer,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val videoResourceGetter: VideoResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?
)
