/*
 * Bridges the task service to one consumer-side listener. bind() registers this object as the data
 * source's event listener and ready callback, then binds to the service. Each incoming event is
 * forwarded to eventListener when one is set, with payload arguments such as result JSON dropped.
 * startTask() sends a separate start request carrying the execution extras. cleanup() clears the
 * listener, the callback and eventListener before unbinding, so forwarded calls afterwards reach
 * no one.
 */
package app.tasks3

import android.content.Context
import android.os.Bundle
import app.bundle.putEnum
import app.schedule.TaskSchedule
import app.tasks.ExecutionType
import app.usecase.BaseUseCase
import app.usecase.TaskEvents
import com.raltatia.sdk.data.task.TaskSdkService

class TaskEventForwarder(
    val sdkServiceDataSource: BaseUseCase<TaskEvents>
) : TaskEvents, BaseUseCase.UseCaseCallback {

    /**
     * Callbacks seen by the consumer: unlike TaskEvents, job-finished and task-skipped carry no
     * JSON payload, and onDone stands for the service becoming ready.
     */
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

    /** Binds to the task service; once bound, its task events come here. */
    fun bind() {
        // Both registrations are set before binding, so callbacks caused by the bind find this
        // object in place.
        sdkServiceDataSource.listener = this
        sdkServiceDataSource.readyCallback = this
        sdkServiceDataSource.bind()
        val context = sdkServiceDataSource.context
        // The action names the binder the service hands out (extras do not tell bindings apart).
        val intent = TaskSdkService.a(context, Bundle()).setAction(sdkServiceDataSource.type.name)
        context.bindService(intent, sdkServiceDataSource.connection, Context.BIND_AUTO_CREATE)
    }

    fun setTaskEventListener(taskListener: TaskEventListener?) {
        eventListener = taskListener
    }

    /** Asks the task service to run the configured task [taskName] now, on [schedule]. */
    fun startTask(taskName: String, schedule: TaskSchedule, taskNameOverride: String) {
        val context = sdkServiceDataSource.context
        val bundle = Bundle().apply {
            // The execution type is stored as its enum name string through putEnum.
            putEnum("EXECUTION_TYPE", ExecutionType.SCHEDULE_TASK)
            putString("SCHEDULE_TASK_TYPE", schedule.scheduleType)
            putString("SCHEDULE_JOB_NAME", taskName)
            putString("TASK_NAME_OVERRIDE", taskNameOverride)
        }
        context.startService(TaskSdkService.a(context, bundle))
    }

    /** Stops listening and unbinds from the task service. */
    fun cleanup() {
        eventListener = null
        sdkServiceDataSource.listener = null
        sdkServiceDataSource.readyCallback = null
        sdkServiceDataSource.unbind()
    }

    override fun onError(taskId: String, jobId: String, error: String) {
        eventListener?.onError(taskId, jobId,error)
    }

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
     * Service readiness reaches the listener as onDone.
     */
    override fun onReady() {
        eventListener?.onDone()
    }

    override fun onTaskSkipped(taskId: String, jsonValue: String?) {
        eventListener?.onTaskSkipped(taskId)
    }

    override fun onTaskStopped(taskId: String) {
        eventListener?.onTaskStopped(taskId)
    }
}
