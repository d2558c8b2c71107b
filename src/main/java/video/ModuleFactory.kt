package video

import videotest.VideoResource

/**
 * Maps the resource a video job picked to the data sent to the process that plays it.
 */
class ModuleFactory {
    /**
     * The routine crosses as its enum name, to be looked up by name on the other side.
     */
    fun map(videoResource: VideoResource): VideoResourceData =
        VideoResourceData(videoResource.url, videoResource.durationMs, videoResource.routine.name)
}
