/*
 * Schedules tasks as AlarmManager alarms on wall-clock time and cancels them again.
 * createPendingIntent builds the PendingIntent used on every path, with the task name's hash as
 * request code, so the intent made for cancelling matches the one made for scheduling. On Lollipop
 * and later the alarm fires a broadcast carrying the mapped pipeline data; on earlier versions it
 * starts a service with a request to reschedule tasks. scheduleTask picks exact or inexact alarms
 * from the platform version and, on Android 12 and later, the exact-alarm permission.
 */
package app.tasks

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.raltatia.sdk.data.task.TaskSdkService

import app.bundle.putEnum
import app.config2.Task
import app.config2.TaskScheduler
import app.convert2.DataMapper
import app.creator.CommandBundleCreator
import app.crash.CrashReporter
import app.device2.DeviceSdk
import app.pipeline.TaskPipelineData
import task.stats.ConfigRepository

class AlarmTaskScheduler2(
    private val context: Application,
    private val deviceSdk: DeviceSdk,
    private val alarmManager: AlarmManager,
    private val alarmManagerJobDataMapper: DataMapper<TaskPipelineData, Bundle>,
    private val commandBundleCreator: CommandBundleCreator,
    private val crashReporter: CrashReporter,
    private val configRepository: ConfigRepository
) : TaskScheduler {
    override fun stopTask(task: Task) {
        "${task.logTag()} stop alarm"
        // Building with cancelAlarm true uses FLAG_CANCEL_CURRENT, which already voids any earlier
        // matching PendingIntent; the new one is then cancelled and also cleared from
        // AlarmManager.
        with(createPendingIntent(task, true)) {
            cancel()
            alarmManager.cancel(this)
        }
    }

    @SuppressLint("NewApi")
    override fun scheduleTask(task: Task, init: Boolean) {
        val pendingIntent = createPendingIntent(task, false)
        val triggerAtMillis = task.schedule.scheduledTime
        task.logTag()
        // From Android 12, exact alarms need permission; if the check throws, it is reported and
        // the alarm falls back to inexact set.
        if (deviceSdk.isAndroid12OrLater) {
            var canScheduleExactAlarms = false
            try {
                canScheduleExactAlarms = alarmManager.canScheduleExactAlarms()
                task.logTag()
            } catch (e: Exception) {
                crashReporter.reportThrowable(e)
            }
            try {
                if (canScheduleExactAlarms) {
                    alarmManager.setExact(
                        AlarmManager.RTC,
                        triggerAtMillis,
                        pendingIntent
                    )
                } else {
                    alarmManager.set(
                        AlarmManager.RTC,
                        triggerAtMillis,
                        pendingIntent
                    )
                }
            } catch (e: Exception) {
                crashReporter.reportThrowable(e)
            }
        } else if (deviceSdk.sdkInt >= Build.VERSION_CODES.KITKAT) {
            try {
                alarmManager.setExact(
                    AlarmManager.RTC,
                    triggerAtMillis,
                    pendingIntent
                )
            } catch (e: Exception) {
                crashReporter.reportThrowable(e)
            }
        } else {
            alarmManager.set(
                AlarmManager.RTC,
                triggerAtMillis,
                pendingIntent
            )
        }
    }

    override fun unscheduleTask(task: Task) {
        "${task.logTag()} unschedule alarm"
        with(createPendingIntent(task, true)) {
            cancel()
            alarmManager.cancel(this)
        }
    }

    @SuppressLint("InlinedApi")
    fun createPendingIntent(
        task: Task,
        cancelAlarm: Boolean
    ): PendingIntent {
        val pipelineData = TaskPipelineData(task)

        val alwaysUpdateCurrent = false // the config carries no setting for it
        // Cancelling uses FLAG_CANCEL_CURRENT; scheduling uses FLAG_UPDATE_CURRENT, so a
        // rescheduled task replaces the extras of its existing intent.
        var flags =
            if (cancelAlarm && !alwaysUpdateCurrent) PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE is added from Marshmallow, the level where the flag exists.
        if (deviceSdk.isMarshmallowOrLater) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }

        if (deviceSdk.isLollipopOrLater) {
            val intent = Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE").apply {
                putExtra(
                    "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                    alarmManagerJobDataMapper.map(pipelineData)
                )
            }
            // The request code is the task name's hash, so two tasks with equal names share one
            // alarm, and the later schedule replaces the earlier one.
            return PendingIntent.getBroadcast(
                context,
                pipelineData.taskName.hashCode(),
                intent,
                flags
            )
        } else {
            // This path carries only RESCHEDULE_TASKS as EXECUTION_TYPE, not the task's pipeline
            // data, so a firing alarm asks for a reschedule rather than running one task.
            val bundle = Bundle()
            bundle.putEnum(
                "EXECUTION_TYPE",
                ExecutionType.RESCHEDULE_TASKS
            )
            val intent = TaskSdkService.a(
                context,
                bundle
            )
            return PendingIntent.getService(
                context,
                pipelineData.taskName.hashCode(),
                intent,
                flags
            )
        }
    }
}
