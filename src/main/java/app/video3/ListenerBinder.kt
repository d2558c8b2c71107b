/*
 * Binder service that fans job events out to remotely registered listeners, turning each JobResult
 * into a JSON string. Listeners sit in a copy-on-write list, and every dispatch runs while holding
 * that list's monitor; dead binders are dropped when a call fails with DeadObjectException. Result
 * updates are filtered: one whose JSON matches the last update sent, or one arriving within 50 ms
 * of it, is skipped. onJobStart resets this filter so a new job's first update goes out, and
 * onJobResult clears only the timer, so a final result is sent unless it matches the last one.
 */
package app.video3

import android.os.DeadObjectException
import job.JobResult
import app.jobs.ResultListenable
import app.tasks.JobResultTestListener
import app.tasks.JobResultTestService
import task.stats.DateTimeRepository
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal class ListenerBinder(
    private val dateTimeRepository: DateTimeRepository)  : JobResultTestService.Stub(), ResultListenable<JobResult>{
    /**
     * The dispatch loops tolerate null entries, although registration only adds non-null
     * listeners.
     */
    private val listeners = CopyOnWriteArrayList<JobResultTestListener?>()
    /**
     * JSON of the last update sent, used to drop repeats.
     */
    private var lastResult = ""
    /**
     * Time in milliseconds of the last update sent; 0 lets the next update pass the time check.
     */
    private var lastEmitTime: Long = 0

    /**
     * Runs a whole dispatch loop under the listener lock, so registering and unregistering wait
     * until it ends; only DeadObjectException is caught, and other exceptions reach the caller.
     */
    fun dispatchToListeners(action: () -> Unit) {
        synchronized(listeners) {
            try {
                action()
            } catch (e: DeadObjectException) {
                // The remote listener's process is gone; the dispatch is dropped and dead listeners
                // are removed so later dispatches reach the rest.
                listeners.removeAll { it?.asBinder()?.isBinderAlive == false }
            }
        }
    }

    override fun registerListener(listener: JobResultTestListener?) {
        "addListener() called with: listener = " + listener
        synchronized(listeners) {
            // A listener registered twice is kept once, so it gets each event once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener)
            }
            "After Add listeners: " + listeners.size
        }
    }

    override fun onJobStart(jobId: String) {
        lastResult = ""
        lastEmitTime = 0
        dispatchToListeners {
            for (listener in listeners) {
                listener?.onStart(jobId)
            }
        }

    }

    override fun unregisterListener(listener: JobResultTestListener?) {
        synchronized(listeners) {
            "Before total listeners: " + listeners.size
            listeners.remove(listener)
            "After total listeners: " + listeners.size
        }
    }

    /**
     * Tells every listener that the job finished, using the fixed id manual-stop in place of a
     * real job id.
     */
    override fun stopJob() {
        dispatchToListeners {
            val jobId = "manual-stop"
            for (listener in listeners) {
                listener?.onFinish(jobId)
            }
        }
    }


    override fun onResultUpdated(taskId: String, jobId: String, result: JobResult) {
        val resultString = result.toResultString()
        if (resultString == lastResult) {
            return
        }

        // Example: with the last update sent at 1000 ms, an update at 1030 is dropped because 1050
        // > 1030, while one at 1050 or later is sent. A dropped update isn't queued.
        val processDueTime = lastEmitTime + 50
        if (processDueTime > dateTimeRepository.currentTimeMillis()) {
            return
        }
        // The time and result are recorded before dispatch, so the update counts as sent even if a
        // listener's process has died.
        lastEmitTime = dateTimeRepository.currentTimeMillis()
        lastResult = resultString
        dispatchToListeners {
            for (listener in listeners) {
                listener?.onResultReceived(taskId, jobId, resultString)
            }
        }
    }

    /** A job's final result: sent like an update, whatever the time since the last one. */
    fun onJobResult(taskId: String, jobId: String, result: JobResult) {
        // Clearing the timer lets the update pass the time check; an unchanged result is still
        // skipped.
        lastEmitTime = 0
        onResultUpdated(taskId, jobId, result)
    }

    override fun onTaskResult(taskId: String, jobId: String, result: JobResult?) {
        dispatchToListeners {
            for (listener in listeners) {
                // A null result is sent as an empty string.
                listener?.onResultSaved(taskId, jobId, result?.toResultString() ?: "")
            }
        }
    }

    override fun onTaskError(taskId: String, jobId: String, error: String) {
        dispatchToListeners {
            for (listener in listeners) {
                listener?.onError(taskId, jobId, error)
            }
        }
    }

    override fun onTaskCompleted(id: String, result: JobResult) {
        dispatchToListeners {
            for (listener in listeners) {
                // Reports the task name as the status, together with the full result JSON.
                listener?.onStatus(result.statusName(),result.toResultString())
            }
        }
    }

}

/** The result as the JSON its listeners read: the common header keys and the result's own fields. */
private fun JobResult.toResultString(): String =
    JSONObject().apply {
        // addToJson runs last, so a key the result writes itself replaces a header value of the
        // same name.
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("data_endpoint", dataEndpoint)
        put("time_of_result", timeOfResult)
        put("job_type", jobType)
        addToJson(this)
    }.toString()

/** The name a finished task's status is reported under: the task's. */
private fun JobResult.statusName(): String = taskName
