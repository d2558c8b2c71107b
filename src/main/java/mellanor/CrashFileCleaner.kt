package mellanor

import android.util.Log
import callback.ErrorCallback
import crashreport.LocationTriggerType
import crashreport.ReportManager
import deferred.DeferredCallback
import deferred.DeferredValue
import deferred.EmptyDeferredValue
import filestore.FileStore
import filestore.SessionFileFilter
import proxy.DeferredValueProxy
import tasks.FailureListener
import tasks.Task
import tasks.TaskContinuation

/**
 * The target is interpreted by whichever interface method is called, each casting it to a
 * different type.
 */
class CrashFileCleaner(
    @JvmField val target: Any?
) : InstanceFactory, DeferredValue, TaskContinuation, FailureListener {

    /**
     * Deletes the crash files of the session whose report the task produced.
     *
     * @param task The task holding the report.
     * @return True if the task succeeded and the session's files were deleted, false otherwise.
     */
    override fun deleteMellaNor(task: Task<*>): Boolean {
        val reportManager = target as ReportManager

        // Both branches return this flag, so a failed task reports false and deletes nothing.
        val callRemoveElement = task.isSuccessful()

        if (callRemoveElement) {
            val dataTrigger = task.getResult() as LocationTriggerType

            // The log check's result is discarded.
            Log.isLoggable("FirebaseCrashlytics", 3)

            val fileStoreImpl = reportManager.fileStore
            val sessionId = dataTrigger.getSessionId()

            val fileFilters = SessionFileFilter(sessionId)

            // Files for the session are removed from all three report directories in one pass.
            for (fileStatus in FileStore.combine(
                FileStore.listMatching(fileStoreImpl.reportsDir, fileFilters),
                FileStore.listMatching(fileStoreImpl.priorityReportsDir, fileFilters),
                FileStore.listMatching(fileStoreImpl.nativeReportsDir, fileFilters)
            )) {
                fileStatus.delete()
            }
        } else {
            task.getException()
        }
        return callRemoveElement
    }

    /**
     * Passes the callback to the proxy's delegate, also keeping it as pending
     * while the delegate is still empty.
     *
     * @param var1 The callback to enqueue.
     */
    override fun enqueue(var1: DeferredCallback) {
        // Locking the proxy keeps the delegate check and enqueue atomic against a delegate swap.
        val proxy = target as DeferredValueProxy
        synchronized(proxy) {
            // While the delegate is still empty the callback is also recorded as pending, in
            // addition to being enqueued on the delegate.
            if (proxy.delegate is EmptyDeferredValue) {
                proxy.pendingCallbacks.add(var1)
            }
            proxy.delegate.enqueue(var1)
        }
    }

    /**
     * Notifies the target callback, if there is one, of the failure.
     *
     * @param exception The failure.
     */
    override fun onError(exception: Exception) {
        // A null target makes the failure a no-op.
        val callback = target as ErrorCallback?
        if (callback != null) {
            callback.notifyFailure()
        }
    }

    /**
     * Returns the held target as-is, whatever the container holds.
     */
    override fun create(container: Container): Any? {
        return target
    }
}
