/*
 * Builds a fresh Koin graph for each test with speed-test, storage and a job factory, and grants
 * consent. It then applies inline JSON in which the power task opts into a 1000 ms cross-task
 * delay. The screen task runs first. The power trigger is then sent twice, once inside the delay
 * and once after it, and counting scheduled alarms shows which attempt was accepted. Task
 * completion is observed through latches.
 */
package app.config2

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.PowerManager
import app.config.MeasurementConfig
import app.jobs.JobFactory
import app.jobs.JobTestSupport
import app.tasks.ConfiguredTaskScheduler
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
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import storage.StorageModule
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A task that keeps the config's cross-task delay is held back while another task ran within the
 * delay, and runs on its trigger once the delay has passed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskStateResolverTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * This is the shadow of the app's alarm manager. Counting its scheduled alarms tells a
     * held-back task from a queued one.
     */
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun startGraph() {
        stopKoin()
        val jobs = module {
            single<JobFactory> {
                JobTestSupport.jobFactory(context, MeasurementConfig.DefaultConfigFactory.create(), "http://127.0.0.1:9")
            }
        }
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create(), jobs)
        }
        datacollection.EngineTestSupport.setConsent(context, true)
    }

    @After
    fun stopGraph() {
        stopKoin()
    }

    /**
     * Replaces the task's listener with one that counts the latch down when the task finishes. It
     * must be installed before the trigger.
     */
    private fun finished(task: Task): CountDownLatch {
        val latch = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { latch.countDown() }
        }
        return latch
    }

    private fun fireAlarms() {
        // The list is copied first, so firing an alarm can change the shadow's list without
        // disturbing this loop.
        alarms.scheduledAlarms.toList().forEach { alarms.fireAlarm(it) }
        ShadowLooper.idleMainLooper()
    }

    private fun connectPower() {
        // The charging status is made sticky before POWER_CONNECTED, so any battery check during
        // the trigger sees a charging device.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aCrossTaskDelayHoldsATaskBackUntilItHasPassed() {
        // The screen starts off, so the screen task waits for the test's own broadcast.
        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(false)
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(
            """{"task_config": {"cross_task_delays": [{"delay_in_millis": 1000}]},
                "tasks": [{"name": "on_screen", "jobs": ["SCHEDULER_INFO"], "execution_triggers": ["SCREEN_ON"]},
                {"name": "on_power", "jobs": ["SCHEDULER_INFO"], "execution_triggers": ["POWER_CONNECTED"],
                 "use_cross_task_delay": true}]}"""
        )
        val tasks = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks()
        val screenRan = finished(tasks.first { it.name == "on_screen" })
        val powerRan = finished(tasks.first { it.name == "on_power" })

        shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        ShadowLooper.idleMainLooper()
        fireAlarms()
        assertTrue(screenRan.await(5, TimeUnit.SECONDS))
        // The alarm count after the screen task ran is the baseline for both power attempts.
        val alarmsBefore = alarms.scheduledAlarms.size

        connectPower()
        // Inside the 1000 ms window after the screen task, the power trigger adds no alarm; the
        // cross-task delay holds it back.
        assertEquals(alarmsBefore, alarms.scheduledAlarms.size)

        // Sleeping 1100 ms passes the 1000 ms delay with 100 ms to spare.
        Thread.sleep(1100)
        connectPower()
        // After the delay, the same trigger schedules exactly one more alarm.
        assertEquals(alarmsBefore + 1, alarms.scheduledAlarms.size)
        fireAlarms()
        // Firing that alarm runs the power task through to its finish.
        assertTrue(powerRan.await(5, TimeUnit.SECONDS))
    }
}
