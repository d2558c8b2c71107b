package app.jobs

import videotest.VideoResource
import videotest.VideoTestResultProcessor

/**
 * The bound service that plays a video job's resource in another process: it takes the resource,
 * the processor its results go to, and is told when the test is over.
 */
interface JobService {
    /**
     * Hands over the resource the bound service is to play.
     */
    fun onVideoReceived(videoResource: VideoResource)

    fun notifyFinished()

    fun setCallback(videoTestResultProcessor: VideoTestResultProcessor?)
}
