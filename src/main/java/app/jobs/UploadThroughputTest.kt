/*
 * start runs the whole test on the caller's thread. It picks a config and starts an UploadTest,
 * then blocks on a latch until the test's listener fires or the config timeout plus a margin
 * passes. It then stops the test, turns its LatencyResult into a record, calls onFinish and hands
 * the record, or its speed-test form, to the event listener. Nothing carries over between runs
 * except the constructor arguments.
 */
package app.jobs

import app.config.ProbabilityWeighted.ConfigPicker
import app.config.ThroughputUploadTestConfig
import common.JobIdFactory
import job.BaseJob
import network.EventRecorder
import results.ThroughputResultRecord
import results.UploadSpeedTest
import throughput.ErrorCode
import throughput.ThroughputMeter
import transfer.HttpRequest
import transfer.LatencyResult
import transfer.Observers
import upload.UploadTest
import util.StringUtils
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * Upload throughput job: picks one upload config by weight, has [UploadTest]'s workers POST to its
 * URL until its time runs out or its test size has gone out, and reports the bytes moved, the speed
 * and the samples as a [ThroughputResultRecord]; run as the manual speed test's upload
 * ([TestType.UPLOAD_SPEED]) it reports them as an [UploadSpeedTest].
 */
class UploadThroughputTest(
    private val uploadConfigs: () -> List<ThroughputUploadTestConfig>,
    private val threadFactory: ThreadFactory,
    jobIdFactory: JobIdFactory,
    private val jobName: String = TestType.THROUGHPUT_UPLOAD.name
) : BaseJob(jobIdFactory) {

    /**
     * Blocks for up to uploadTimeoutMs plus FINISH_MARGIN_MS, so it must not run on a thread that
     * cannot wait.
     */
    override fun start(taskId: Long, taskName: String, dataEndpoint: String, startedAutomatically: Boolean) {
        // BaseJob's own start handling runs before the test begins.
        super.start(taskId, taskName, dataEndpoint, startedAutomatically)
        // The config list is read on each run, so a changed config applies to the next start.
        val config = ConfigPicker.pick(uploadConfigs())
        // Three workers share the byte budget taken from the test size's upload byte count, and
        // the test ends on that budget or on uploadTimeoutMs.
        val test = UploadTest(
            HttpRequest(config.uploadUrl),
            config.uploadTimeoutMs,
            UPLOAD_THREADS,
            config.testSize.uploadByteCount.toLong(),
            EventRecorder(),
            threadFactory
        )
        // A count of one means the first listener callback releases the wait; later callbacks
        // count down a latch that is already at zero and change nothing.
        val done = CountDownLatch(1)
        // The listener is set before start so that a test finishing at once still releases the
        // latch.
        test.listener = Observers.Listener { _, _ -> done.countDown() }
        test.start()
        // The await result is ignored: with a 15000 ms timeout the wait lasts at most 25000 ms,
        // after which the run goes on and stop ends the test.
        done.await(config.uploadTimeoutMs + FINISH_MARGIN_MS, TimeUnit.MILLISECONDS)
        // The value stop returns becomes the record's events.
        val events = test.stop()
        // The result is read after stop so that it covers the whole run.
        val result: LatencyResult = test.result
        // Any byte sent counts as OK, even when the run ended on the timeout; only zero bytes
        // gives the error code.
        val status = if (result.totalBytes > 0) ThroughputMeter.STATUS_OK else ErrorCode.ERROR.value
        // Values this test does not measure, such as DNS time, time to first byte and server
        // timestamp, are set to -1 or null. The time and byte samples are joined into strings.
        val record = ThroughputResultRecord(
            id = jobId(),
            taskId = taskId,
            taskName = taskName,
            jobType = jobName,
            dataEndpoint = dataEndpoint,
            timeOfResult = System.currentTimeMillis(),
            uploadSpeed = result.speedKbps,
            uploadSpeedTestBytesOnly = result.speedKbps,
            testServer = config.uploadUrl,
            testServerTimestamp = -1,
            testSize = result.totalBytes,
            testStatus = status,
            dnsLookupTime = -1,
            ttfa = -1,
            awsDiagnostics = null,
            awsEdgeLocation = null,
            times = StringUtils.join(result.timeSamples),
            cumulativeBytes = StringUtils.join(result.byteSamples),
            events = events
        )
        // onFinish runs before the result is handed to the listener; when eventListener is null,
        // no result is delivered.
        onFinish(taskName, taskId)
        eventListener?.onJobFinished(jobName, if (jobName == TestType.UPLOAD_SPEED.name) speedTestResult(record, result) else record)
    }

    /**
     * Reuses the record's ids and joined samples. The speed is cut to a Long and also fills the
     * trimmed and buffer fields, and the host falls back to the configured URL's host when the
     * result has none.
     */
    private fun speedTestResult(record: ThroughputResultRecord, result: LatencyResult) = UploadSpeedTest(
        id = record.id,
        taskId = record.taskId,
        taskName = record.taskName,
        jobType = record.jobType,
        dataEndpoint = record.dataEndpoint,
        timeOfResult = record.timeOfResult,
        uploadTimeResponse = result.firstByteDelay,
        uploadSpeed = result.speedKbps.toLong(),
        trimmedUploadSpeed = result.speedKbps.toLong(),
        uploadFileSize = result.totalBytes,
        uploadLastTime = result.transferTime,
        uploadFileSizes = record.cumulativeBytes,
        uploadTimes = record.times,
        uploadIp = result.ipAddress ?: "",
        uploadHost = result.hostName ?: URL(record.testServer).host,
        uploadThreadCount = UPLOAD_THREADS,
        uploadCdnName = "",
        uploadUnreliability = if (record.testStatus == ThroughputMeter.STATUS_OK) 0 else 1,
        uploadEvents = record.events,
        uploadMonitorType = 0,
        uploadSpeedBuffer = result.speedKbps.toLong(),
        uploadTrimmedSpeedBuffer = result.speedKbps.toLong(),
        uploadTestDuration = result.transferTime
    )

    /**
     * Returns the name given at construction, so an UPLOAD_SPEED job reports under that name.
     */
    override fun jobName() = jobName

    private companion object {
        /**
         * Also reported as the thread count in the speed-test result.
         */
        const val UPLOAD_THREADS = 3
        /**
         * Extra wait beyond the config timeout before the run stops waiting for the test's own
         * finish.
         */
        const val FINISH_MARGIN_MS = 10_000L
    }
}
