/*
 * Drives the configured measurement jobs end to end under Robolectric. Each test starts a fresh
 * Koin graph and fresh loopback servers, then fills a JSON config template with their URLs and
 * hands it to ConfigUpdateTask. After that it runs the scheduler's "jobs" task and then its
 * "send_results" task. applyConfig has to come first, because it stores the config that the
 * scheduler's tasks are read from. run waits for each task's listener while stepping the frozen
 * clock, and sent reads back what the results server received.
 */
package app.jobs

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.config.ConfigResult
import app.config2.ConfigUpdateTask
import app.config2.Task
import app.device2.ReportingThreadPoolExecutor
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import datacollection.DataCollectionService
import measurement.SpeedTestModule
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import serverresponse.ServerResponseHelper
import storage.StorageModule
import task.stats.ConfigRepository
import task.stats.TaskResultsRepository
import testserver.LoopbackConfigServer
import testserver.LoopbackHlsServer
import testserver.LoopbackHttpServer
import testserver.LoopbackUdpEchoServer
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A configuration fetched as the engine gets it names the measurement jobs in one task: the app's
 * own graph makes them, the task runs them against the loopback servers, and the send-results task
 * delivers what they measured to the results server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfiguredJobsTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var results: LoopbackConfigServer
    private lateinit var speed: LoopbackHttpServer
    private lateinit var video: LoopbackHlsServer

    @Before
    fun startGraph() {
        // Stopping first means startKoin never finds a graph already running, which Koin refuses
        // with an exception.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
        results = LoopbackConfigServer()
        results.trustInThisProcess()
        speed = LoopbackHttpServer()
        video = LoopbackHlsServer(2)
        val stored = koin.bridge.ServiceLocator.get<TaskResultsRepository>(TaskResultsRepository::class.java)
        // Deletes every stored result under every task name, so send_results in this test can
        // upload only what this test's jobs stored.
        stored.getTaskNames().forEach { stored.deleteResults(ArrayList(stored.getResultIdsForTask(it))) }
        // commit writes synchronously, so consent is already on disk before the graph's code can
        // read it.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(DataCollectionService.PREF_CONSENT, true).commit()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports a connected Wi-Fi network as the active one; the permission granted above is
        // what allows reading it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The device's ping is the machine's own.
        val ping = Paths.get("/system/bin/ping")
        // The link is made only when the path is missing, so an existing ping, or one linked by an
        // earlier test, is left as it is.
        if (!Files.exists(ping)) {
            Files.createDirectories(ping.parent)
            Files.createSymbolicLink(ping, Paths.get("/usr/bin/ping"))
        }
    }

    @After
    fun stopGraph() {
        results.close()
        speed.close()
        video.close()
        stopKoin()
    }

    /**
     * Applies the config naming [jobs] and playing [videoUrl], with the latency test's packets (which
     * the config parser leaves at their defaults) cut down; the tasks by name.
     */
    private fun applyConfig(jobs: List<String>, videoUrl: String): Map<String, Task> {
        // Fills each placeholder with a live server's URL. JOBS becomes a quoted list joined by ",
        // ", so the jobs LATENCY and VIDEO give "LATENCY", "VIDEO".
        val json = javaClass.getResource("/engine/jobs-config.json")!!.readText()
            .replace("{{SPEED}}", speed.url()).replace("{{RESULTS}}", results.resultsUrl())
            .replace("{{VIDEO}}", videoUrl)
            .replace("{{JOBS}}", jobs.joinToString { "\"$it\"" })
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java).onConfigReceived(json)
        val store = koin.bridge.ServiceLocator.get<ConfigRepository>(ConfigRepository::class.java)
        val parsed = store.getConfig().measurementConfig
        // Only the latency packet count and interval are overridden; the config is then saved back
        // as a Success, so every other setting stays as the parser produced it.
        val measurement = parsed.copy(speedTestConfig = parsed.speedTestConfig.copy(latencyPacketCount = 2, latencyIntervalMs = 10))
        store.saveConfig(ConfigResult.Success(store.getConfig().copy(measurementConfig = measurement)))
        // Tasks are keyed by name; callers look up the template's "jobs" and "send_results" tasks.
        return koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks().associateBy { it.name }
    }

    /** Runs [task] now; the jobs that failed, by name, with their error. */
    private fun run(task: Task): Map<String, String?> {
        // A LinkedHashMap keeps failures in the order they were reported; a job that fails twice
        // keeps only its last error.
        val failed = LinkedHashMap<String, String?>()
        val ended = ArrayList<String>()
        val finished = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            // ended is used only in the assertion message, to show which jobs did finish when the
            // task never ends.
            override fun onJobFinished(task: Task, jobName: String, result: Any?) { ended.add(jobName) }
            override fun onJobFailed(task: Task, jobName: String, error: String?) { failed[jobName] = error }
            override fun onTaskFinished(task: Task) = finished.countDown()
        }
        koin.bridge.ServiceLocator.get<ExecutorTaskScheduler>(ExecutorTaskScheduler::class.java).scheduleTask(task, true)
        // The video players wait on the frozen clock: move it on, no faster than real time (the UDP
        // job times its replies by it), until the task ends.
        var rounds = 0
        // Each round waits up to 20 ms of real time, then moves the clock on by the same 20 ms. At
        // most 4000 rounds run, which is about 80 s of clock time, before the loop gives up.
        while (!finished.await(20, TimeUnit.MILLISECONDS) && rounds++ < 4000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        }
        // await with zero time checks the latch once more, so a task that ended during the last
        // advance still passes.
        assertTrue("ended: $ended", finished.await(0, TimeUnit.SECONDS))
        return failed
    }

    /** The results the results server received, by job type. */
    private fun sent(): Map<String, JSONObject> {
        val byType = LinkedHashMap<String, JSONObject>()
        // Each upload body is a JSON array of results; a later result with the same job_type
        // replaces an earlier one in the map.
        results.uploads().forEach { body ->
            val array = JSONArray(body)
            for (i in 0 until array.length()) array.getJSONObject(i).let { byType[it.getString("job_type")] = it }
        }
        return byType
    }

    @Test
    fun eachConfiguredJobRunsAndItsMeasurementReachesTheResultsServer() {
        val jobs = listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "THROUGHPUT_SERVER_RESPONSE", "THROUGHPUT_ICMP",
            "PUBLIC_IP", "SCHEDULER_INFO", "LOW_DATA_TRANSFER", "REFLECTION", "CONNECTIVITY_ASSISTANT", "VIDEO", "NEW_VIDEO")
        val tasks = applyConfig(jobs, video.progressiveUrl())
        // The task must list its jobs in the order the config names them.
        assertEquals(jobs, tasks.getValue("jobs").jobs.map { it.jobName() })

        // The echo server exists only while the jobs task runs, and use closes it even when run's
        // assertion throws.
        val failed = LoopbackUdpEchoServer(ServerResponseHelper.ECHO_PORT, 2).use { run(tasks.getValue("jobs")) }
        assertEquals(emptyMap<String, String?>(), failed)
        // send_results runs after the jobs task has ended, so it uploads what that task stored.
        assertEquals(emptyMap<String, String?>(), run(tasks.getValue("send_results")))

        val sent = sent()
        // LOW_DATA_TRANSFER is the only configured job whose type never reaches the server; every
        // other type must arrive, all under the task name "jobs".
        assertEquals(jobs.filter { it != "LOW_DATA_TRANSFER" }.toSet(), sent.keys)
        sent.values.forEach { assertEquals("jobs", it.getString("task_name")) }
        assertEquals("127.0.0.1", sent.getValue("PUBLIC_IP").getString("PUBLIC_IP"))
        val udp = sent.getValue("THROUGHPUT_SERVER_RESPONSE")
        // udp.toString() is the failure message, so a wrong packet count shows the whole uploaded
        // result.
        assertEquals(udp.toString(), 10, udp.getInt("throughput_server_response_packets_sent"))
        assertEquals(5, udp.getInt("throughput_server_response_packets_lost"))
        assertEquals(2, sent.getValue("THROUGHPUT_ICMP").getInt("THROUGHPUT_ICMP_PACKETS_SENT"))
        // The REFLECTION value is itself a JSON string and is parsed again to reach its classes
        // and featureInfo objects.
        val reflection = JSONObject(sent.getValue("REFLECTION").getString("REFLECTION"))
        assertEquals(android.os.Build.MODEL, reflection.getJSONObject("classes").getJSONObject("android.os.Build").getString("MODEL"))
        assertTrue(reflection.getJSONObject("featureInfo").length() > 0)
        assertTrue(reflection.getJSONObject("classes").has("getSensorList"))
        val recipes = sent.getValue("CONNECTIVITY_ASSISTANT").getJSONArray("CONNECTIVITY_ASSISTANT_JOB_RESULT")
        assertEquals(1, recipes.length())
        assertEquals(7, recipes.getJSONObject(0).getInt("code"))
        // single fails unless exactly one broadcast carries this action; its extras must hold the
        // same result code and entity id as the uploaded result.
        val broadcast = shadowOf(context).broadcastIntents.single { it.action == "com.examplevendor.sdk.connectivity_assistant" }
        assertEquals(7, JSONObject(broadcast.getStringExtra("CONNECTIVITY_ASSISTANT_RESULT")!!)
            .getJSONArray("connectivity_assistant_results").getJSONObject(0).getInt("code"))
        assertEquals(sent.getValue("CONNECTIVITY_ASSISTANT").getString("CONNECTIVITY_ASSISTANT_ENTITY_ID"),
            broadcast.getStringExtra("CONNECTIVITY_ASSISTANT_ENTITY_ID"))
        for (type in listOf("VIDEO", "NEW_VIDEO")) {
            val played = sent.getValue(type)
            assertEquals("127.0.0.1", played.getString("KEY_IP"))
            assertEquals("CLOUDFRONT", played.getString("KEY_PLATFORM_TESTED"))
        }
        assertTrue(sent.getValue("NEW_VIDEO").getLong("KEY_INITIALISATION_TIME") >= 0)
        // The reported byte total must be at least 1 and no more than the HLS server actually
        // sent.
        assertTrue(sent.getValue("VIDEO").getLong("KEY_TOTAL_BYTES") in 1..video.bytesSent())
        assertTrue(video.bytesSent() > 0)
    }

    @Test
    fun theVideoJobPlaysAgainOnThePooledThreadOfAnEarlierRun() {
        val tasks = applyConfig(listOf("NEW_VIDEO"), video.progressiveUrl())
        assertEquals(emptyMap<String, String?>(), run(tasks.getValue("jobs")))
        // The pool hands the next task to the first run's thread once that run has returned.
        val pool = koin.bridge.ServiceLocator.get<ReportingThreadPoolExecutor>(ReportingThreadPoolExecutor::class.java)
        // Polls every 10 ms with no time limit, so a pool thread that never returns hangs this
        // test.
        while (pool.activeCount > 0) Thread.sleep(10)

        assertEquals(emptyMap<String, String?>(), run(tasks.getValue("jobs")))
        run(tasks.getValue("send_results"))
        // Uploads are flattened without keying them by type, so both NEW_VIDEO results count, one
        // for each run.
        val played = results.uploads().flatMap { body -> JSONArray(body).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        assertEquals(2, played.size)
        played.forEach { assertTrue(it.toString(), it.getLong("KEY_INITIALISATION_TIME") >= 0) }
    }

    @Test
    fun jobsWhoseServersAreDownEndInTheirErrorResults() {
        // The video URL points at missing.aac instead of audio.aac, which NEW_VIDEO is expected to
        // fail on.
        val tasks = applyConfig(listOf("THROUGHPUT_SERVER_RESPONSE", "NEW_VIDEO"), video.progressiveUrl().replace("audio.aac", "missing.aac"))

        val failed = run(tasks.getValue("jobs"))
        // No UDP echo server is started here, yet only NEW_VIDEO counts as failed: the
        // server-response job ends normally with an error status.
        assertEquals(setOf("NEW_VIDEO"), failed.keys)
        run(tasks.getValue("send_results"))

        val sent = sent()
        // The failed video job uploads nothing, while the server-response result carries TIMEOUT
        // as its test status.
        assertEquals(setOf("THROUGHPUT_SERVER_RESPONSE"), sent.keys)
        assertEquals(serverresponse.ErrorCode.TIMEOUT.value,
            sent.getValue("THROUGHPUT_SERVER_RESPONSE").getInt("throughput_server_response_test_status"))
    }
}
