package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.pipeline.TaskPipelineDataMapper
import app.tasks.ExecutorTaskScheduler
import koin.bridge.ServiceLocator
import task.stats.TaskRepository

/**
 * The JobScheduler job of the engine's task pipeline: the job's extras name a task, which it hands
 * to the executor to run.
 */
class LongRunningJobService : JobService() {

    /** Returns false: the task runs on the engine's executor, so the job itself is done. */
    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.transientExtras
        if (extras.isEmpty) {
            return false
        }
        val pipelineData = ServiceLocator.get<TaskPipelineDataMapper>(TaskPipelineDataMapper::class.java).reverse(extras)
        val task = ServiceLocator.get<TaskRepository>(TaskRepository::class.java).getAllTasks()
            .firstOrNull { it.name == pipelineData.taskName } ?: return false
        ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
