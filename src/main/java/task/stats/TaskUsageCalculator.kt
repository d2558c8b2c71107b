/*
 * Totals the usage time, in whole seconds, of task stats records that fall in a window of calendar
 * days ending today. Records come from the caller or, if none are given, from the repository for
 * one task or for all tasks. The window starts at local midnight today, moved back by periodDays
 * minus 1 days. Records in state 0 from that point on are summed according to the app status mode.
 */
package task.stats

import app.config2.Task
import app.sdk.AppStatusMode
import datausage.SdkDataUsageLimitsMapper
import taskstats.TaskStatsRecord
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TaskUsageCalculator constructor(
    private val taskStatsRepository: TaskStatsRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val configRepository: ConfigRepository,
    private val sdkDataUsageLimitsMapper: SdkDataUsageLimitsMapper
) {

    fun getTotalUsageSeconds(
        records: List<TaskStatsRecord>? = null,
        periodDays: Long,
        appStatusMode: AppStatusMode,
        task: Task? = null,
        excludeOnScreenUsage: Boolean = false
    ): Long {
        // Records passed in take precedence, and task is then ignored.
        val recordList = records ?: if (task != null) {
            taskStatsRepository.getTaskStats(task)
        } else {
            taskStatsRepository.getAllTaskStats()
        }

        // Current time
        val currentTimeMillis = dateTimeRepository.currentTimeMillis()
        val calendarNow = GregorianCalendar()
        calendarNow.time = Date(currentTimeMillis)

        // Start of today: only year, month and day are kept
        val calendarStart = GregorianCalendar()
        // clear zeroes the hour, minute, second and millisecond fields, so after the three sets
        // below this is today's midnight in the default time zone.
        calendarStart.clear()
        calendarStart.set(Calendar.YEAR, calendarNow.get(Calendar.YEAR))
        calendarStart.set(Calendar.MONTH, calendarNow.get(Calendar.MONTH))
        calendarStart.set(Calendar.DAY_OF_MONTH, calendarNow.get(Calendar.DAY_OF_MONTH))

        // Period starts today, but X days back
        val startOfPeriodTimestampAdjusted =
            calendarStart.timeInMillis - (periodDays - 1) * (24 * 60 * 60 * 1000)

        // Filter by on or offscreen status
        val records = recordList.filter { !(excludeOnScreenUsage && it.onScreen) }

        // Filter out records that are before this date
        val matchedTasks = records.filter {
            // With periodDays 7 the start is midnight six days ago, which is 518,400,000 ms
            // earlier. With periodDays 1 it is today's midnight, and 0 moves it a day ahead.
            it.state == 0 &&
                it.timestamp >= startOfPeriodTimestampAdjusted
        }

        val totalUsageMillis = matchedTasks.fold(0L) { total, taskStatsRecord ->
            val extraUsageMillis = when (appStatusMode) {
                AppStatusMode.BACKGROUND -> taskStatsRecord.backgroundUsage
                AppStatusMode.FOREGROUND -> taskStatsRecord.foregroundUsage
                AppStatusMode.ALL -> taskStatsRecord.foregroundUsage + taskStatsRecord.backgroundUsage
            }
            total + extraUsageMillis
        }

        // Integer division truncates, so 2,999 ms gives 2 seconds.
        return totalUsageMillis.div(1000)
    }
}
