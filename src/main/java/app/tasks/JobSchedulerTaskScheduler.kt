/*
 * Configures JobScheduler-based task scheduling. All behaviour comes from BaseTaskScheduler, which
 * receives the device SDK, the JobScheduler, the bundle mapper and the crash reporter; this class
 * only keeps the application context.
 */
package app.tasks

import android.annotation.TargetApi
import android.app.Application
import android.app.job.JobScheduler
import android.os.Build
import android.os.Bundle
import app.config2.Task
import app.device2.DeviceSdk
import app.crash.CrashReporter
import app.convert2.DataMapper
import app.pipeline.TaskPipelineData

/**
 * TargetApi only silences lint for API 21 calls; it adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JobSchedulerTaskScheduler(
    val context: Application,
    deviceSdk: DeviceSdk,
    jobScheduler: JobScheduler,
    jobSchedulerTaskMapper: DataMapper<TaskPipelineData, Bundle>,
    crashReporter: CrashReporter
) : BaseTaskScheduler(deviceSdk, jobScheduler, jobSchedulerTaskMapper, crashReporter)
