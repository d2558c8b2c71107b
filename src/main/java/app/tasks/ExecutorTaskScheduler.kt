/*
 * Runs tasks on a thread pool: scheduleTask submits a PipelineRunnable and keeps its Future under
 * the task's name, stopTask stops the task and cancels that Future, and unscheduleTask only
 * forgets the Future. The runnable sleeps until the scheduled time, marks the task started,
 * creates its stats and starts each job in order while the task is not in error or stopped. All
 * access to the Future map happens inside blocks synchronized on the map.
 */
package app.tasks

import android.os.Looper

import java.util.HashMap
import java.util.concurrent.Future

import app.config2.Task
import app.config2.TaskScheduler
import app.config2.TaskState
import app.device2.ReportingThreadPoolExecutor
import task.stats.DateTimeRepository

class ExecutorTaskScheduler (
    private val executorService: ReportingThreadPoolExecutor,
    private val dateTimeRepository: DateTimeRepository
) : TaskScheduler {
    /**
     * Always true; it is passed as quitLooper, so each run prepares a Looper and tears it down
     * afterwards.
     */
    private val enabled = true
    private val futures = HashMap<String, Future<*>>()

    override fun stopTask(task: Task) {
        task.logTag()
        task.state.toString()
        if (task.state == TaskState.STARTED) {
            "${task.logTag()} Stopping job"
            task.stop(true)
        } else {
            "${task.logTag()} Not started. Ignore"
        }
        // cancel(true) interrupts a run that is still sleeping before its start time, so that task
        // never starts.
        synchronized(futures) {
            futures[task.name]?.cancel(true)
            futures.remove(task.name)
        }
    }

    override fun scheduleTask(task: Task, init: Boolean) {
        synchronized(futures) {
            // A second schedule under the same name replaces the map entry without cancelling the
            // earlier Future, which keeps running.
            futures[task.name] = executorService.submit(
                PipelineRunnable(
                    task,
                    init,
                    dateTimeRepository,
                    enabled
                )
            )
        }
    }

    override fun unscheduleTask(task: Task) {
        synchronized(futures) {
            // Only drops the Future; a pending run is not cancelled and still starts.
            futures.remove(task.name)
        }
    }

    class PipelineRunnable(
        private val task: Task,
        private val immediate: Boolean,
        private val dateTimeRepository: DateTimeRepository,
        private val quitLooper: Boolean
    ) : Runnable {
        override fun run() {
            if (quitLooper && Looper.myLooper() == null) {
                Looper.prepare()
            }
            task.logTag()
            task.schedule.toString()
            // Example: a task scheduled 5,000 ms ahead sleeps 5000 ms; a time already past gives a
            // negative value and runs at once.
            val timeToRunMs: Long = if (immediate) {
                0
            } else {
                task.schedule.scheduledTime - dateTimeRepository.currentTimeMillis()
            }
            task.logTag()
            if (timeToRunMs > 0) {
                Thread.sleep(timeToRunMs)
            }
            with(task) {
                if (state == TaskState.STARTED) {
                    logTag() + " Cannot start jobs that have already started"
                } else {
                    state = TaskState.STARTED
                    listener?.onTaskStarted(name, this)
                    val shouldRetry: Boolean = retryPolicy.shouldRetry() == true
                    val taskStats = taskStatsFactory.create(
                        name,
                        shouldRetry,
                        isManualExecution
                    )
                    stats = taskStats
                    taskStats.start()
                    // Each job is linked to this task before the first job starts.
                    jobs.forEach {
                        it.task = this
                    }

                    for (job in jobs) {
                        logTag()
                        job.jobName()
                        state.toString()
                        // State is read again before each job, so a job that leaves the task in
                        // ERROR or STOPPED skips all later jobs.
                        when (state) {
                            TaskState.ERROR, TaskState.STOPPED -> {}

                            else -> {
                                logTag()
                                job.jobName()
                                job.start(
                                    id,
                                    name,
                                    dataEndpoint,
                                    !isManualExecution
                                )
                            }
                        }
                    }
                }
            }
            if (quitLooper) {
                Looper.myLooper()?.quit()
                // The pooled thread would keep its quit looper, so it is detached and the next run
                // on this thread prepares a fresh one.
                (Looper::class.java.getDeclaredField("sThreadLocal").apply { isAccessible = true }
                    .get(null) as ThreadLocal<*>).remove()
            }
        }
    }
}
