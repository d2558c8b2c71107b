/*
 * Receives video resources over the binder, maps each one through the module factory and passes
 * the mapped data to the current listener, then signals completion on notifyFinished. Both calls
 * do nothing while no listener is set, and the listener and callback are public fields set from
 * outside.
 */
package app.video3

import android.os.RemoteException
import video.EventRecorderFactory
import video.ModuleFactory
import app.jobs.JobService
import app.jobs.VideoTestCallback
import app.tasks.VideoTestBinder
import app.tasks.VideoTestListener
import videotest.VideoResource
import videotest.VideoTestResultProcessor

class VideoTestStub(  val videoTestDataMapper: EventRecorderFactory,
                    private val videoResourceMapper: ModuleFactory):VideoTestBinder(),JobService{
    var listener: VideoTestListener? = null
    var callback: VideoTestCallback? = null
    @Throws(RemoteException::class)
    override fun onVideoReceived(videoResource: VideoResource) {
        "onVideoTestDetailsReceived : videoResource: " + videoResource
        val videoTestData = videoResourceMapper.map(videoResource)
            listener?.onVideoResult(videoTestData)
        }

    override fun notifyFinished() {
        listener?.onVideoComplete()
    }

    override fun setCallback(videoTestResultProcessor: VideoTestResultProcessor?) {
        callback = videoTestResultProcessor
    }

}
