/*
 * Builds tasks that each hold one SchedulerInfoJob and one execute trigger. It schedules them
 * through a ConfiguredTaskScheduler over an ExecutorTaskScheduler and registers their triggers
 * with a TriggerRegistry backed by a ReceiverRegistrar. The tests send platform broadcasts and use
 * one latch per task, opened in onTaskFinished, to see which task ran. Each test sets the shadow
 * PowerManager's interactive flag, and where needed the sticky battery intent, before or with each
 * broadcast, so the trigger's state matches the event.
 */
package app.registry

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.PowerManager
import app.checker.TriggerChecker
import app.trigger.TriggerBase
import app.config2.Task
import app.device.BroadcastReceiverRegistry
import app.device.PowerStateTrigger
import app.device.ScreenStateTrigger as ScreenStateSource
import app.device.TriggerDataStore
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.jobs.SchedulerInfoJob
import app.receiver.ReceiverRegistrar
import app.crash.CrashReporter
import app.schedule.TaskSchedule
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import app.trigger2.PowerConnectedTrigger
import app.trigger2.PowerConnectionState
import app.trigger2.ScreenStateTrigger
import app.trigger2.ScreenStateTriggerType
import broadcast.ReceiverFactory
import common.JobIdFactory
import mapping.ReceiverTypeMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import measurement.SpeedTestModule
import storage.StorageModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import task.stats.DateTimeRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Tasks waiting on a screen-on and on a power-connected trigger: each broadcast runs the task of
 * its trigger only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerRegistryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A crash reporter that discards everything. ReportingThreadPoolExecutor needs one.
     */
    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }
    /**
     * Latches keyed by task name. Each task() call stores one, replacing any earlier latch under
     * the same name.
     */
    private val finished = HashMap<String, CountDownLatch>()

    /** The registry reads the engine's service locator (the task's last location) from the app's graph. */
    @Before
    fun startGraph() {
        // stopKoin runs first, because startKoin fails while a global graph is still active.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
    }

    @After
    fun stopGraph() = stopKoin()

    private fun task(id: Long, name: String, trigger: TriggerBase): Task {
        val dateTimeRepository = DateTimeRepository()
        // An empty data endpoint and a schedule with only timeAdded set. Each task holds one job
        // and one trigger.
        val task = Task(
            id = id,
            name = name,
            dataEndpoint = "",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis()),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
            executeTriggers = listOf(trigger),
        )
        // A count of 1, so a single onTaskFinished call opens the latch.
        val latch = CountDownLatch(1)
        finished[name] = latch
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { latch.countDown() }
        }
        return task
    }

    private fun setCharging(charging: Boolean) {
        val status = if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING
        // A sticky broadcast stays stored, so later readers of ACTION_BATTERY_CHANGED get this
        // status straight away.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status))
    }

    @Test
    fun eachBroadcastRunsTheTaskOfItsTrigger() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The screen starts off and the battery starts discharging, so neither trigger's condition
        // holds before its own broadcast.
        shadowOf(powerManager).setIsInteractive(false)
        setCharging(false)
        val screenTask = task(1L, "screen-task", ScreenStateTrigger(
            ScreenStateTriggerType.SCREEN_ON, ScreenStateSource(DeviceSdk(), powerManager)))
        val powerTask = task(2L, "power-task", PowerConnectedTrigger(
            PowerConnectionState.CONNECTED, PowerStateTrigger(context)))

        val scheduler = ConfiguredTaskScheduler(
            ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), DateTimeRepository()))
        scheduler.schedulePreconfiguredTasks(listOf(screenTask, powerTask))
        val receiverFactory = ReceiverFactory()
        val mapper = ReceiverTypeMapper()
        val registry = TriggerRegistry(
            ReceiverRegistrar(context, receiverFactory, BroadcastReceiverRegistry(), mapper, emptyList()),
            receiverFactory, mapper, scheduler, scheduler, TriggerChecker())
        // The triggers of both tasks are registered together in one list.
        registry.register(screenTask.executeTriggers + powerTask.executeTriggers)

        // The screen is made interactive before SCREEN_ON is sent, so the broadcast and the
        // PowerManager state agree.
        shadowOf(powerManager).setIsInteractive(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Runs the receivers that the broadcast posted to the main looper.
        ShadowLooper.idleMainLooper()
        assertTrue(finished.getValue("screen-task").await(5, TimeUnit.SECONDS))
        // A count still at 1 means the power task has not finished after the screen broadcast.
        assertEquals(1L, finished.getValue("power-task").count)

        // The battery status is switched to charging before POWER_CONNECTED is sent, so the sticky
        // intent agrees with the broadcast.
        setCharging(true)
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
        assertTrue(finished.getValue("power-task").await(5, TimeUnit.SECONDS))
    }

    @Test
    fun screenOnDoesNotRunTheTaskWhileTheScreenStaysOff() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The screen stays non-interactive for the whole test, so the later SCREEN_ON broadcast
        // disagrees with the PowerManager state.
        shadowOf(powerManager).setIsInteractive(false)
        val screenTask = task(1L, "screen-task", ScreenStateTrigger(
            ScreenStateTriggerType.SCREEN_ON, ScreenStateSource(DeviceSdk(), powerManager)))
        val scheduler = ConfiguredTaskScheduler(
            ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), DateTimeRepository()))
        scheduler.schedulePreconfiguredTasks(listOf(screenTask))
        val receiverFactory = ReceiverFactory()
        val mapper = ReceiverTypeMapper()
        TriggerRegistry(
            ReceiverRegistrar(context, receiverFactory, BroadcastReceiverRegistry(), mapper, emptyList()),
            receiverFactory, mapper, scheduler, scheduler, TriggerChecker()
        ).register(screenTask.executeTriggers)

        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper()
        // Waits 500 ms and requires the latch to still be closed, meaning the task did not run.
        assertFalse(finished.getValue("screen-task").await(500, TimeUnit.MILLISECONDS))
    }
}
