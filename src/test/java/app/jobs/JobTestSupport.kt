/*
 * Builds a JobFactory with the same collaborators the engine passes, but with fixed inputs: config
 * and test config from lambdas, a ConnectivityStatus over the application's ConnectivityManager,
 * an IP lookup at serverUrl/ip and a crash reporter that discards everything. runTask wraps the
 * jobs in task 13 with no initial delay and runs it on a fresh ExecutorTaskScheduler. It collects
 * each job's result, or its error string, by job name in arrival order, and blocks until the task
 * finishes.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.config.MeasurementConfig
import app.config.TestConfig
import app.config.TestServer
import app.config2.Task
import app.crash.CrashReporter
import app.device.ConnectivityStatus
import app.device.TriggerDataStore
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
import org.junit.Assert.assertTrue
import task.stats.DateTimeRepository
import task.stats.PlatformLocationRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The job factory as the engine builds it, with [config] and servers at [serverUrl]; and a task run to its end. */
object JobTestSupport {

    /**
     * Every report is ignored; the factory and the executor share this instance.
     */
    val crashReporter = object : CrashReporter {
        override fun reportThrowable(e: Throwable) {}
        override fun reportMessage(message: String?) {}
        override fun reportException(e: Exception, message: String) {}
    }

    fun jobFactory(app: Application, config: MeasurementConfig, serverUrl: String): JobFactory {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val permissions = PermissionChecker(app)
        // The Wi-Fi SSID is fixed at "home".
        val networkState = ConnectivityStatus(DeviceSdk(0), app.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            cm, NetworkStateMonitor(cm, permissions), permissions, IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus { override fun ssid() = "home" })
        // Zero counts and empty lists, apart from one test server at serverUrl/ip; the latency
        // test expects exactly this URL as the server of its items.
        val testConfig = TestConfig(0, 0, 0, 0, 0, 0, "", emptyList(), emptyList(), listOf(TestServer("$serverUrl/ip", "loopback")))
        // The same tagger is handed to both the IP repository and the factory.
        val threadTagger = ThreadTrafficTagger(DeviceSdk())
        // The config lambdas return the same objects on every call.
        return JobFactory(app, { config }, { testConfig }, DateTimeRepository(), networkState, TriggerDataStore(),
            DeviceIpRepository({ "$serverUrl/ip" }, app.getSharedPreferences("ip", Context.MODE_PRIVATE), threadTagger),
            PlatformLocationRepository(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager),
            threadTagger, crashReporter, JobIdFactory())
    }

    /** Runs a task of [jobs] on the executor scheduler; the results by job name, in the order they came. */
    fun runTask(name: String, jobs: List<job.BaseJob>, manual: Boolean = false): Map<String, Any?> {
        val dateTimeRepository = DateTimeRepository()
        // A LinkedHashMap keeps the order results arrive in. A failed job stores its error string,
        // possibly null, under its name, so a caller's cast to the expected result type then fails
        // the test.
        val results = LinkedHashMap<String, Any?>()
        val finished = CountDownLatch(1)
        // Initial delay 0, so the task is due as soon as it is scheduled.
        val task = Task(13L, name, "http://127.0.0.1/results",
            TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 0L), jobs, isManualExecution = manual)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { results[jobName] = result }
            override fun onJobFailed(task: Task, jobName: String, error: String?) { results[jobName] = error }
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }
        // A new executor and scheduler for each run, so no state carries over from an earlier
        // task.
        ExecutorTaskScheduler(ReportingThreadPoolExecutor(crashReporter), dateTimeRepository).scheduleTask(task, false)
        // Up to 60 seconds, for the measurements against the loopback server.
        assertTrue(finished.await(60, TimeUnit.SECONDS))
        return results
    }
}
