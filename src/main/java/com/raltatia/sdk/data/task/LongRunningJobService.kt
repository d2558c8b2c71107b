package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.device2.AppComponent
import app.pipeline.TaskPipelineDataMapper
import app.tasks.Command
import app.tasks.ExecutorTaskScheduler
import app.tasks.LongRunningJobCommandHandler
import koin.bridge.ServiceLocator
import task.stats.TaskRepository

/**
 * The JobScheduler job of the engine's task pipeline: the job's extras name a task, which its
 * command handler hands to the executor to run, finishing the job once it is handed over.
 */
class LongRunningJobService : JobService() {

    /**
     * This is lazy so the application is set on AppComponent on first use, once the service has
     * its application.
     */
    private val commandHandler by lazy {
        AppComponent.setApplication(application)
        LongRunningJobCommandHandler(AppComponent).also { it.jobService = this }
    }

    /** Returns true while the handler still has the job: it calls jobFinished itself. */
    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.transientExtras
        // A job without extras names no task; returning false ends it at once.
        if (extras.isEmpty) {
            return false
        }
        val pipelineData = ServiceLocator.get<TaskPipelineDataMapper>(TaskPipelineDataMapper::class.java).reverse(extras)
        val task = ServiceLocator.get<TaskRepository>(TaskRepository::class.java).getAllTasks()
            .firstOrNull { it.name == pipelineData.taskName } ?: return false
        // The handler keeps params so it can call jobFinished once the command has handed the task
        // over.
        commandHandler.executeCommand(LongRunningJobCommandHandler.JobCommandParameters(params), Command {
            ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        })
        return true
    }

    /**
     * The job is not rescheduled if the system stops it.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
