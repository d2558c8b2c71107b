/*
 * Schedules a task as a repeating RTC alarm whose broadcast carries the task, mapped to a Bundle,
 * back to this app. scheduleTask, unscheduleTask and stopTask all get their PendingIntent from
 * createPendingIntent. Cancelling therefore works by rebuilding an intent that Android treats as
 * equal to the scheduled one, and Android ignores extras when it compares intents. Which
 * AlarmManager call is used depends on the SDK level and, from Android 12, on whether exact alarms
 * are allowed.
 */
package app.tasks

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.config2.Task
import app.config2.TaskScheduler
import app.device2.DeviceSdk
import app.convert2.DataMapper
import app.pipeline.TaskPipelineData

class AlarmTaskScheduler(
    val context: Application,
    val alarmManager: AlarmManager,
    val alarmManagerJobDataMapper: DataMapper<TaskPipelineData, Bundle>,
    val deviceSdk: DeviceSdk
) : TaskScheduler {

    @SuppressLint("NewApi")
    override fun scheduleTask(task: Task, init: Boolean) {
        // Action, package and request code never change, so every task gets the same
        // PendingIntent. FLAG_UPDATE_CURRENT puts this task's data in its extras, and the new
        // repeating alarm replaces any alarm already set with it.
        val operation = createPendingIntent(task)
        val triggerAt = task.schedule.startTime
        
        task.name
        
        // The alarm repeats every three minutes
        if (deviceSdk.isAndroid12OrLater) {
            // canScheduleExactAlarms is an Android 12 API, which the NewApi suppression covers;
            // when exact alarms are not allowed, the inexact variant is used.
            if (alarmManager.canScheduleExactAlarms()) {
                task.name
                alarmManager.setRepeating(
                        AlarmManager.RTC,
                        triggerAt,
                        3 * 60_000L,
                        operation
                )
            } else {
                task.name
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC,
                        triggerAt,
                        3 * 60_000L,
                        operation
                )
            }
        } else if (deviceSdk.sdkInt >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(
                    AlarmManager.RTC,
                    triggerAt,
                    3 * 60_000L,
                    operation
            )
        } else {
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    triggerAt,
                    3 * 60_000L,
                    operation
            )
        }
    }

    override fun unscheduleTask(task: Task) {
        task.name + " un-schedule alarm"
        // The rebuilt PendingIntent matches the scheduled one; it is cancelled itself and then
        // used to remove the matching alarm.
        val pendingIntent = createPendingIntent(task)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }
 
    /**
     * Does the same work as unscheduleTask.
     */
    override fun stopTask(task: Task) {
        task.name + " stop alarm"
        val pendingIntent = createPendingIntent(task)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    @SuppressLint("InlinedApi")
    fun createPendingIntent(task: Task): PendingIntent {
        val taskPipelineData = TaskPipelineData(task)
        val intent = Intent("com.raltatia.sdk.data.receiver.LONG_RUNNING_ALARM_PIPELINE").apply {
            setPackage(context.packageName)
            putExtra(
                    "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                    alarmManagerJobDataMapper.map(taskPipelineData)
            )
        }

        // FLAG_IMMUTABLE is added only from Marshmallow; the extras are fixed when the intent is
        // built.
        val flags = when {
            deviceSdk.isMarshmallowOrLater -> PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else -> PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Fixed request code, so cancelling finds the same PendingIntent that was scheduled
        val requestCode = 1_122_334_455

        return PendingIntent.getBroadcast(context, requestCode, intent, flags)
    }
}
