/*
 * Bundles a video test's player, platform, resource, optional URL format and getters, and test
 * length.
 */
package app.video

import video.measurement.ResourceGetter
import videoplayer.VideoPlayer

data class VideoTestComponents(
    val player: VideoPlayer,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: ResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: ResourceGetter?
)
