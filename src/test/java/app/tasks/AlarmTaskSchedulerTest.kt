/*
 * Drives ConfiguredTaskScheduler, taken from a Koin graph built from SpeedTestModule, through
 * Robolectric's shadow AlarmManager. Each test builds tasks with one SchedulerInfoJob whose
 * Task.Listener reports back, and hands them to the scheduler. It then checks the alarms the
 * shadow holds and fires them by hand. It idles the main looper so the delivered work runs, and
 * waits on a latch or semaphore that onTaskFinished fills. The graph is rebuilt before each test
 * and stopped after it, and consent is set so the configured tasks may run.
 */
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
 * A configured task goes to the alarm scheduler, each with an alarm of its own; when an alarm fires,
 * the engine's alarm receiver (from the manifest) runs its task. A triggered task gets an exact
 * alarm of its own as well. A configured task runs again each repeat period, up to its repeat count.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmTaskSchedulerTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startGraph() {
        // Any graph left by another test is stopped first, because startKoin will not start a
        // second global graph.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create())
        }
        // The configured tasks run on their alarms only with the user's consent.
        datacollection.EngineTestSupport.setConsent(context, true)
    }

    @After
    fun stopGraph() {
        stopKoin()
    }

    @Test
    fun eachConfiguredTaskKeepsItsOwnAlarmAndRunsWhenItFires() {
        val dateTimeRepository = DateTimeRepository()
        // Counted down once per finished task, so it needs both tasks to finish.
        val finished = CountDownLatch(2)
        // Synchronized so that adds from whichever thread runs the jobs are visible to the reads
        // at the end.
        val results = java.util.Collections.synchronizedList(ArrayList<Any?>())
        // Ids 7 and 8 give initial delays of 70 s and 80 s, so the two alarms have different
        // trigger times.
        val tasks = listOf(7L, 8L).map { id ->
            Task(
                id = id,
                name = "alarm-task-$id",
                dataEndpoint = "",
                schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = id * 10_000L),
                jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
            ).apply {
                listener = object : Task.Listener {
                    override fun onTaskStarted(taskName: String, task: Task) {}
                    override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
                    override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                    override fun onTaskFinished(task: Task) { finished.countDown() }
                }
            }
        }

        koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .schedulePreconfiguredTasks(tasks)

        // The second task's schedule does not replace the first's.
        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The sorted alarm times line up with the task list, which is already in start order (70 s
        // before 80 s). Equal lists therefore mean one alarm per task, and neither replaced the
        // other.
        assertEquals(tasks.map { it.schedule.startTime }, alarmManager.scheduledAlarms.map { it.triggerAtTime }.sorted())
        // Scheduling only sets alarms, so no task has finished yet.
        assertEquals(2L, finished.count)

        // The alarm list is copied before firing, because firing can change what the shadow holds.
        alarmManager.scheduledAlarms.toList().forEach { alarmManager.fireAlarm(it) }
        // Idling the main looper lets the fired alarms be delivered before the wait.
        ShadowLooper.idleMainLooper()

        assertTrue(finished.await(5, TimeUnit.SECONDS))
        // Each SchedulerInfoResult carries its task's id, so the set shows both tasks ran, and not
        // one task twice.
        assertEquals(setOf(7L, 8L), results.map { (it as SchedulerInfoResult).taskId }.toSet())
    }

    @Test
    fun aConfiguredTaskRunsAgainAfterItsPeriodUntilItsRepeatCount() {
        val dateTimeRepository = DateTimeRepository()
        // A semaphore is used because the same task finishes twice and each run is acquired
        // separately.
        val runs = java.util.concurrent.Semaphore(0)
        val task = Task(
            id = 9L,
            name = "repeating",
            dataEndpoint = "",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), repeatPeriod = 1000L, repeatCount = 2),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
        ).apply {
            listener = object : Task.Listener {
                override fun onTaskStarted(taskName: String, task: Task) {}
                override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
                override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                override fun onTaskFinished(task: Task) { runs.release() }
            }
        }
        koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .schedulePreconfiguredTasks(listOf(task))
        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single also requires exactly one alarm before the first run.
        val first = alarmManager.scheduledAlarms.single()
        alarmManager.fireAlarm(first)
        ShadowLooper.idleMainLooper()
        assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS))

        // Its alarm has run it once: the next run is due one period later.
        val second = alarmManager.scheduledAlarms.single()
        // A repeatPeriod of 1000 ms puts the next trigger 1000 ms after the first.
        assertEquals(first.triggerAtTime + 1000L, second.triggerAtTime)
        // Sleeps by the wall clock until the second trigger time, or not at all if it has passed,
        // so the alarm is not fired before it is due.
        Thread.sleep(maxOf(0L, second.triggerAtTime - System.currentTimeMillis()))
        alarmManager.fireAlarm(second)
        ShadowLooper.idleMainLooper()
        assertTrue(runs.tryAcquire(5, TimeUnit.SECONDS))

        // Two runs of a repeat count of 2 are made: no third alarm.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun triggeredTasksEachRunWhenTheirOwnExactAlarmFires() {
        val dateTimeRepository = DateTimeRepository()
        // The triggers come from the graph's own TriggerFactory, and SCREEN_ON is one name it
        // builds.
        val triggers = koin.bridge.ServiceLocator.get<TriggerFactory>(TriggerFactory::class.java)
        val finished = CountDownLatch(2)
        // Ids 1 and 2 give initial delays of 1 s and 2 s.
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
        // Each task is scheduled a second time with true, and the check below expects one alarm
        // per task at its scheduledTime.
        tasks.forEach { scheduler.scheduleTask(it, true) }

        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The alarms are compared with scheduledTime here, not with startTime as for configured
        // tasks.
        assertEquals(tasks.map { it.schedule.scheduledTime }, alarmManager.scheduledAlarms.map { it.triggerAtTime }.sorted())
        alarmManager.scheduledAlarms.toList().forEach { alarmManager.fireAlarm(it) }
        ShadowLooper.idleMainLooper()

        assertTrue(finished.await(5, TimeUnit.SECONDS))
    }
}
