/*
 * Runs a latency test built from the mapped speed-test configuration and blocks the calling thread
 * on a one-shot latch until the test completes or the job is stopped. Test callbacks arrive on
 * this object. Progress updates replace the held result and rebuild the result item, while
 * completion builds the final item and releases the latch. After release, start sends the last
 * item as progress and finishes the base job. It then stores the mapped items in the shared job
 * data under the task id and reports the item as the finished result, which is null if no callback
 * built one.
 */
package app.jobs

import android.app.Application
import android.os.RemoteException
import common.JobIdFactory
import connection.ConnectionSwitcherFactory
import app.config.MeasurementConfig
import app.crash.CrashReporter
import job.BaseJob
import latency.BaseTest
import latency.LatencyResult
import latency.LatencyTest
import network.state.NetworkTypeTracker
import org.json.JSONException
import app.latency.LatencyItem
import results.LatencyResultItem
import scheduler.converters.LatencyResultItemMapper
import speedtest.SpeedTestConfigMapper
import task.stats.DateTimeRepository
import task.stats.NetworkStateRepository
import task.stats.SharedJobDataRepository
import telephony.TelephonyFactory
import tests.TestFactory
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Latency job: runs a [LatencyTest] and reports the mapped latency results.
 */
class LatencyJob(
    private val context: Application,
    private val testFactory: TestFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: LatencyResultItemMapper,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: ConnectionSwitcherFactory,
    private val crashReporter: CrashReporter,
    private val measurementConfig: () -> MeasurementConfig,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), LatencyTest.LatencyTestListener, BaseTest.ObserverListener {
    private var latencyTest: LatencyTest? = null
    private var results: LatencyResult? = null
    /**
     * Counted down by onComplete or stop. It is created with the instance, so once it has been
     * released any later await on it returns immediately.
     */
    private val latch = CountDownLatch(1)
    private var networkSnapshot: NetworkTypeTracker? = null

    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start(
        scheduleTime: Long,
        taskName: String,
        dataEndpoint: String,
        needsNetwork: Boolean
    ) {
        super.start(scheduleTime, taskName, dataEndpoint, needsNetwork)

        val config = speedTestConfigMapper.toSpeedTestConfig(measurementConfig().speedTestConfig)
        networkSnapshot = connectionSwitcherFactory.create()

        // The same network type reading is passed in both network positions of the result.
        val rawSnapshot = networkStateRepository.getNetworkType()
        telephonyFactory.telephony().refresh()
        val targetResultList = ArrayList<LatencyResult.Item>()
        val result = LatencyResult(targetResultList, rawSnapshot, rawSnapshot)

        results = result

        val test = testFactory.createLatencyTest(config)
        latencyTest = test
        test.latencyListener = this
        test.testListener = this

        test.doTest(result, context)

        // wait for results or timeout
        latch.await()

        // The item can still be null here when stop released the latch before any callback built
        // one.
        latencyResultItem?.also {
            eventListener?.onJobProgress(jobName, it)
        }
        super.onFinish(taskName, scheduleTime)

        // store the mapped results in the shared job data
        val latencyItems = mapResultItems()
        // Items are stored only when at least one mapped, so an empty run leaves the shared data
        // untouched.
        if (latencyItems.isNotEmpty()) {
            sharedJobDataRepository.setLatencyResults(latencyItems, taskId)
        }

        latencyTest?.latencyListener = null
        eventListener?.onJobFinished(jobName, latencyResultItem)
    }

    override fun stop(scheduleTime: Long, taskName: String) {
        latencyTest?.cancel()
        latencyTest?.latencyListener = null
        // Releasing the latch lets a start that is blocked in await carry on to its finishing
        // steps.
        latch.countDown()

        super.stop(scheduleTime, taskName)
    }

    /**
     * Maps the items of the current results to [LatencyItem]s.
     */
    fun mapResultItems(): List<LatencyItem> {
        // Items the mapper returns null for are dropped, and with no results held the list is
        // empty.
        return results?.items?.mapNotNull { latencyResultItemMapper.map(it) } ?: emptyList()
    }

    /**
     * Builds the latency result item from the current results.
     */
    fun buildResultItem() {
        // Combines the base job's ids, task name and endpoint with the current results. The
        // network type falls back to -1 when no switcher snapshot exists.
        latencyResultItem = LatencyResultItem(
            jobId(),
            taskId,
            taskName,
            jobName,
            dataEndpoint,
            dateTimeRepository.currentTimeMillis(),
            networkSnapshot?.networkType() ?: -1,
            results?.minMedianLatency(),
            mapResultItems(),
            results?.details
        )
    }

    override fun onComplete() {
        buildResultItem()
        latch.countDown()
    }

    override fun onProgress(result: LatencyResult?) {
        // Progress is forwarded only for automatically started runs. Otherwise intermediate
        // results are ignored, and results keeps the object that was passed to doTest.
        if (!startedAutomatically) return

        result?.also {
            results = it
            buildResultItem()
            latencyResultItem?.also { notifyDataComplete ->
                eventListener?.onJobProgress(jobName, notifyDataComplete)
            }
        }
    }

    override fun onTestResult(result: LatencyResult?) {}

    override fun onTestError(e: Exception) {
        // Errors are only reported; the latch is released by onComplete or stop.
        crashReporter.reportMessage("Latency unknown error: $e")
    }

    override fun onTestStarted() {}

    override fun onTestStopped() {}

    val jobName = TestType.LATENCY.name

    override fun jobName() = jobName

    private var latencyResultItem: LatencyResultItem? = null
}
