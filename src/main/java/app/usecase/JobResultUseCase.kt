/*
 * Links a job service to a TaskEvents listener. bind() creates a JobResultListener, the connection
 * registers it once the service arrives, and each service callback is passed on to the use case's
 * current listener. unbind() undoes this, unregistering before the base class releases the
 * binding.
 */
package app.usecase

import android.app.Application
import app.tasks.JobResultTestListener
import app.tasks.JobResultTestService
import app.types.UseCaseType
import java.lang.ref.WeakReference

/**
 * Use case that binds to the job service and relays its events to a TaskEvents listener.
 */
class JobResultUseCase(context: Application) : BaseUseCase<TaskEvents>(context) {

    override val connection = JobServiceConnection(this)
    override val type = UseCaseType.JOB_RESULT

    var service: JobResultTestService? = null
    var jobResultListener: JobResultListener? = null

    // Forwards service events to the use case's listener; holds the use case weakly
    class JobResultListener(
        useCase: BaseUseCase<TaskEvents>
    ) : JobResultTestListener.Stub() {
        /**
         * The weak reference lets the use case be collected while this stub stays registered, and
         * once it is gone the events are dropped silently.
         */
        private val useCaseRef = WeakReference(useCase)

        override fun onFinish(type: String) {
            useCaseRef.get()?.listener?.onTaskStopped(type)
        }

        override fun onStart(type: String) {
            useCaseRef.get()?.listener?.onStart(type)
        }

        override fun onStatus(type: String, result: String) {
            useCaseRef.get()?.listener?.onTaskSkipped(type, result)
        }

        override fun onError(taskId: String, jobId: String, error: String) {
            useCaseRef.get()?.listener?.onError(taskId, jobId, error)
        }

        /**
         * Callbacks map by position, not by name: a received result goes to onJobFailed and a
         * saved one goes to onJobFinished.
         */
        override fun onResultReceived(taskId: String, jobId: String, result: String) {
            useCaseRef.get()?.listener?.onJobFailed(taskId, jobId, result)
        }

        override fun onResultSaved(taskId: String, jobId: String, result: String) {
            useCaseRef.get()?.listener?.onJobFinished(taskId, jobId, result)
        }
    }

    override fun unbind() {
        service?.unregisterListener(jobResultListener)
        service = null
        jobResultListener = null
        super.unbind()
    }

    /**
     * Must run before the service connects, because onServiceConnected registers whatever listener
     * is set at that moment.
     */
    override fun bind() {
        jobResultListener = JobResultListener(this)
    }
}
