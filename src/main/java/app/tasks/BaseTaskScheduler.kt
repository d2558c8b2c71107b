/*
 * Schedules tasks as JobScheduler jobs that run LongRunningJobService. Every task shares one fixed
 * job id, so scheduling any task replaces whatever job was pending, and stop and unschedule cancel
 * that job whatever task is passed. The task's pipeline data travels as transient extras.
 */
package app.tasks

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Build
import android.os.Bundle

import com.raltatia.sdk.data.task.LongRunningJobService

import app.config2.Task
import app.config2.TaskScheduler
import app.convert2.DataMapper
import app.crash.CrashReporter
import app.device2.AppComponent
import app.device2.DeviceSdk
import app.pipeline.TaskPipelineData

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class BaseTaskScheduler(
    private val deviceSdk: DeviceSdk,
    private val jobScheduler: JobScheduler,
    private val jobSchedulerTaskMapper: DataMapper<TaskPipelineData, Bundle>,
    private val crashReporter: CrashReporter
) : TaskScheduler {
    override fun stopTask(task: Task) {
        jobScheduler.cancel(1122115566)
    }

    override fun scheduleTask(task: Task, init: Boolean) {
        "${task.logTag()} Start job scheduling"
        // Precondition: the instance must be a JobSchedulerTaskScheduler, whose context names the
        // service; any other subclass throws ClassCastException here.
        val componentName =
            ComponentName(
                (this as JobSchedulerTaskScheduler).context,
                LongRunningJobService::class.java
            )
        val bundle = jobSchedulerTaskMapper.map(
            TaskPipelineData(task)
        )
        val triggerAtMillis = task.schedule.scheduledTime
        // Example: a task scheduled 10,000 ms ahead gets minimum latency 10000 and deadline 13000;
        // a past time clamps to 0, leaving no latency and a 3000 ms deadline.
        var duration = triggerAtMillis - AppComponent.dateTimeRepository().currentTimeMillis()
        if (duration < 0) {
            duration = 0L
        }
        jobScheduler.cancel(1122115566)
        val builder: JobInfo.Builder = JobInfo.Builder(
            1122115566, componentName
        ).apply {
            if (duration > 0L) {
                this.setMinimumLatency(duration)
            }

            this.setOverrideDeadline(duration + 3000)
            this.setPersisted(false)

            // Transient extras need Oreo; below it, the job runs without the bundle.
            if (deviceSdk.isOreoOrLater) {
                this.setTransientExtras(bundle)
            }
        }
        val result = jobScheduler.schedule(builder.build())
        task.logTag()
        if (result == JobScheduler.RESULT_FAILURE) {
            crashReporter.reportMessage("Error scheduling in base execution pipeline - $result")
        }
    }

    override fun unscheduleTask(task: Task) {
        jobScheduler.cancel(1122115566)
    }
}
