/*
 * Builds a PublicIpJob by hand from real platform-backed collaborators, with its lookup URL on a
 * loopback HTTP server. The job is wrapped in a one-job Task and run twice through an
 * ExecutorTaskScheduler. A Semaphore released in onTaskFinished lets the test thread wait for each
 * run, and the listener appends each job result in order. Between the two runs, the collection
 * flag read by the job's lambda is switched off. Both results are then mapped to JSON by
 * PublicIpResultMapper and checked.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.config2.Task
import app.convert2.PublicIpResultMapper
import app.crash.CrashReporter
import app.device.ConnectivityStatus
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.net.IpV4Obfuscator
import app.net.IpV6Obfuscator
import app.permissions.PermissionChecker
import app.schedule.TaskSchedule
import app.tasks.ExecutorTaskScheduler
import app.telephony.NetworkStateMonitor
import app.wifi.WifiStatus
import common.JobIdFactory
import ip.DeviceIpRepository
import net.alletec.ThreadTrafficTagger
import network.NetworkCapability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import results.PublicIpResult
import task.stats.DateTimeRepository
import testserver.LoopbackHttpServer
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/** The public IP job, run in a task by the executor scheduler, reports the address the lookup server saw, and none once collection is off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublicIpJobTest {

    /**
     * Discards every report, so the executor can be built without a real crash reporter.
     */
    private val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    @Test
    fun taskRunsTheLookupAndMapsTheAddress() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val permissions = PermissionChecker(app)
        val networkState = ConnectivityStatus(DeviceSdk(0), app.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            cm, NetworkStateMonitor(cm, permissions), permissions, IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus { override fun ssid() = "home" })
        val dateTimeRepository = DateTimeRepository()
        val results = ArrayList<Any?>()
        // It starts with no permits, so each tryAcquire waits until onTaskFinished releases
        // exactly one permit for its run. Acquiring it also makes the results list written on the
        // scheduler's thread visible here.
        val finished = Semaphore(0)
        // The job is given a lambda that reads this variable, so a change made after construction
        // is seen by later runs.
        var collecting = true

        LoopbackHttpServer().use { server ->
            val repository = DeviceIpRepository({ server.url() + "/ip" },
                app.getSharedPreferences("ip", Context.MODE_PRIVATE), ThreadTrafficTagger(DeviceSdk()))
            val job = PublicIpJob(repository, dateTimeRepository, networkState, NetworkCapability(cm), { collecting },
                JobIdFactory())
            // Task id 7 is expected to come back as task_id in the mapped JSON.
            val task = Task(7L, "public-ip", "http://127.0.0.1/results",
                TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), listOf(job))
            task.listener = object : Task.Listener {
                override fun onTaskStarted(taskName: String, task: Task) {}
                override fun onJobFinished(task: Task, jobName: String, result: Any?) { results.add(result) }
                override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                override fun onTaskFinished(task: Task) { finished.release() }
            }
            val scheduler = ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository)
            scheduler.scheduleTask(task, false)
            assertTrue(finished.tryAcquire(10, TimeUnit.SECONDS))
            // With collection turned off, the same job's next run reports no address.
            collecting = false
            // Issued only after the first run finished, so the two runs never overlap and results
            // follows their order.
            scheduler.scheduleTask(task, false)
            assertTrue(finished.tryAcquire(10, TimeUnit.SECONDS))
        }

        // A run whose job failed adds nothing to results, because onJobFailed is ignored, so a
        // failure shows up here as a size mismatch.
        assertEquals(2, results.size)
        // results[1] comes from the second run, made with collection off.
        assertFalse(PublicIpResultMapper().map(results[1] as PublicIpResult).has("PUBLIC_IP"))
        val json = PublicIpResultMapper().map(results[0] as PublicIpResult)
        assertEquals("127.0.0.1", json.getString("PUBLIC_IP"))
        assertEquals(7L, json.getLong("task_id"))
        assertEquals("PUBLIC_IP", json.getString("job_type"))
    }
}
