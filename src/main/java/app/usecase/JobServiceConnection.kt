/*
 * Keeps JobResultUseCase in step with the service lifecycle. On connect it stores the interface,
 * registers the listener and signals readiness; on disconnect it unregisters the listener and
 * clears the shared state.
 */
package app.usecase

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import app.tasks.JobResultTestService

class JobServiceConnection(private val useCase: JobResultUseCase) : ServiceConnection {
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        useCase.bound = true
        useCase.service = JobResultTestService.Stub.asInterface(service)
        try {
            // If registration throws RemoteException, onReady is skipped, although bound and
            // service stay set.
            useCase.service?.registerListener(useCase.jobResultListener)
            useCase.readyCallback?.onReady()
        } catch (remoteException: RemoteException) { // no implementation
        }
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        // Only DeadObjectException is caught, since the remote process may already be gone; the
        // fields are cleared next.
        try {
            useCase.service?.unregisterListener(useCase.jobResultListener)
        } catch (deadObjectException: DeadObjectException) { // no implementation
        }
        useCase.service = null
        useCase.bound = false
    }
}
