package app.tasks3

import app.usecase.BaseUseCase
import app.usecase.TaskEvents

/**
 * Relays each TaskEvents callback to eventListener. Events are dropped while no listener is set,
 * and some arguments are not passed on.
 */
class TaskEventForwarder(
    val sdkServiceDataSource: BaseUseCase<TaskEvents>
) : TaskEvents, BaseUseCase.UseCaseCallback {

    interface TaskEventListener {
        fun onDone()
        fun onTaskSkipped(taskId: String)
        fun onStart(taskId: String)
        fun onError(taskId: String, jobId: String, error: String)
        fun onJobFinished(taskId: String, jobId: String)
        fun onJobFailed(taskId: String, jobId: String,error: String?)
        fun onTaskStopped(taskId: String)
    }

    var eventListener: TaskEventListener? = null

    override fun onError(taskId: String, jobId: String, error: String) {
        eventListener?.onError(taskId, jobId,error)
    }

    /**
     * resultJson is discarded; listeners only learn which job finished.
     */
    override fun onJobFinished(taskId: String, jobId: String,resultJson: String?) {
        eventListener?.onJobFinished(taskId, jobId)
    }

    override fun onJobFailed(taskId: String, jobId: String, errors: String?) {
        eventListener?.onJobFailed(taskId, jobId, errors)
    }


    override fun onStart(taskId:String, ) {
        eventListener?.onStart(taskId)
    }

    /**
     * onReady is reported to the listener as onDone.
     */
    override fun onReady() {
        eventListener?.onDone()
    }

    /**
     * jsonValue is discarded; only the task id reaches the listener.
     */
    override fun onTaskSkipped(taskId: String, jsonValue: String?) {
        eventListener?.onTaskSkipped(taskId)
    }

    override fun onTaskStopped(taskId: String) {
        eventListener?.onTaskStopped(taskId)
    }
}
