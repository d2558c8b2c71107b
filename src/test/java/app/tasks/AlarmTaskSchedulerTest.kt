package app.tasks

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import app.config2.Task
import app.device.TriggerDataStore
import app.jobs.SchedulerInfoJob
import app.schedule.TaskSchedule
import app.trigger2.TriggerFactory
import common.JobIdFactory
import measurement.SpeedTestModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import results.SchedulerInfoResult
import task.stats.DateTimeRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A configured task goes to the alarm scheduler; when the alarm fires, the engine's alarm receiver
 * (from the manifest) runs the task. A triggered task gets an exact alarm of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmTaskSchedulerTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startGraph() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create())
        }
    }

    @After
    fun stopGraph() {
        stopKoin()
    }

    @Test
    fun taskRunsWhenItsAlarmFires() {
        val dateTimeRepository = DateTimeRepository()
        val task = Task(
            id = 7L,
            name = "alarm-task",
            dataEndpoint = "",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 60_000L),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
        )
        val finished = CountDownLatch(1)
        val results = ArrayList<Any?>()
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }

        koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .schedulePreconfiguredTasks(listOf(task))

        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarmManager.peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertEquals(task.schedule.startTime, alarm!!.triggerAtTime)
        assertEquals(1L, finished.count)

        alarmManager.fireAlarm(alarm)
        ShadowLooper.idleMainLooper()

        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertEquals(7L, (results.single() as SchedulerInfoResult).taskId)
    }

    @Test
    fun triggeredTasksEachRunWhenTheirOwnExactAlarmFires() {
        val dateTimeRepository = DateTimeRepository()
        val triggers = koin.bridge.ServiceLocator.get<TriggerFactory>(TriggerFactory::class.java)
        val finished = CountDownLatch(2)
        val tasks = listOf(1L, 2L).map { id ->
            Task(
                id = id,
                name = "exact-$id",
                dataEndpoint = "",
                schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = id * 1000L),
                jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
                executeTriggers = triggers.createTriggers(listOf("SCREEN_ON")),
            ).apply {
                listener = object : Task.Listener {
                    override fun onTaskStarted(taskName: String, task: Task) {}
                    override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
                    override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                    override fun onTaskFinished(task: Task) { finished.countDown() }
                }
            }
        }
        val scheduler = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
        scheduler.schedulePreconfiguredTasks(tasks)
        tasks.forEach { scheduler.scheduleTask(it, true) }

        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(tasks.map { it.schedule.scheduledTime }, alarmManager.scheduledAlarms.map { it.triggerAtTime }.sorted())
        alarmManager.scheduledAlarms.toList().forEach { alarmManager.fireAlarm(it) }
        ShadowLooper.idleMainLooper()

        assertTrue(finished.await(5, TimeUnit.SECONDS))
    }
}
