/*
 * Rebuilds pipeline data from the broadcast's bundle and looks up the stored task of that name. It
 * hands the task to the executor first, and only then asks the configured scheduler for its next
 * run.
 */
package com.raltatia.sdk.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.pipeline.TaskPipelineDataMapper
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import koin.bridge.ServiceLocator
import task.stats.TaskRepository

/**
 * Gets the engine's task alarms (ALARM_PIPELINE, LONG_RUNNING_ALARM_PIPELINE) and runs the task an
 * alarm names on the executor; a configured task's next run is then scheduled.
 */
class AlarmPipelineReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the pipeline bundle is dropped before any service lookup.
        val bundle = intent.getBundleExtra(EXTRA_PIPELINE_DATA) ?: return
        val pipelineData = ServiceLocator.get<TaskPipelineDataMapper>(TaskPipelineDataMapper::class.java).reverse(bundle)
        val task = ServiceLocator.get<TaskRepository>(TaskRepository::class.java).getAllTasks()
            .firstOrNull { it.name == pipelineData.taskName } ?: return
        ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java).scheduleNextRun(task)
    }

    private companion object {
        const val EXTRA_PIPELINE_DATA = "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA"
    }
}
