/*
 * Runs one HTTP(S) download throughput measurement, blocks the calling thread until a result
 * arrives, and then reports it to the job's event listener. start picks one download config, maps
 * its size to a TestSize that supplies a URL suffix and byte counts, then resolves DNS, connects
 * and reads the body in chunks while the static ThroughputMeter collects counters and samples. A
 * ResultRecord gathers timings, host data and a status code that follows the last stage reached.
 * The record becomes a ThroughputDownloadTestResult, which goes back through this object's own
 * listener callbacks; these store it and release the latch that start waits on. start then builds
 * a ThroughputSummary twice, once for job progress and once for job completion.
 */
package app.jobs

import android.app.Application
import android.net.TrafficStats
import android.os.SystemClock
import helpers.ApiHelper.closeQuietly
import util.StringUtils.join as joinLongs
import util.StringUtils.join as joinStrings
import common.JobIdFactory
import common.AppContext
import app.config.ProbabilityWeighted.ConfigPicker
import app.config.ThroughputTestConfig
import throughput.ErrorCode
import throughput.ResultRecord
import app.measurement.TestSize
import app.measurement.TestSize as TestSize2
import throughput.ThroughputMeter
import util.ContinuousNetworkDetector
import app.crash.ServiceStateDetector
import task.stats.ConnectionRepository
import task.stats.DateTimeRepository
import tests.TestFactory
import network.EventRecorder
import throughput.ThroughputDownloadTestResult
import throughput.ThroughputListener
import results.ThroughputSummary
import throughput.ThroughputTestDependencies as ThroughputTestRunner
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Implements ThroughputListener, and start sets the runner's listener to this instance, so the
 * callbacks below are invoked from within start on the same thread.
 */
class DownloadThroughputTest(
    private val context: Application,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val throughputTestConfig: () -> ThroughputTestConfig,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository,
    private val downloadTestName: String = TestType.THROUGHPUT_DOWNLOAD.name,
) : BaseSpeedTest(
    context,
    jobIdFactory,eventRecorder,
    dateTimeRepository,continuousNetworkDetector,serviceStateDetector,connectionRepository
),ThroughputListener {


    /**
     * Has a count of one and is released by onTestComplete2 or onTestError2. A latch that has
     * reached zero stays open, so on a second start of the same instance the await returns at
     * once.
     */
    private val completionLatch = CountDownLatch(1)
    /**
     * start first sets this to an empty result. Only onTestComplete2 replaces it, so after an
     * error the summary is built from that empty result's fields.
     */
    lateinit var throughputDownloadResult : ThroughputDownloadTestResult

    override fun start(
        mJobId: Long,
        taskName: String,
        dataEndpoint: String,
        isWifi: Boolean
    ) {
        super.start(mJobId, taskName, dataEndpoint, isWifi)
        // The config is read through the lambda on every start, so a change made between runs
        // takes effect on the next run.
        val config = throughputTestConfig()
        throughputDownloadResult = ThroughputDownloadTestResult()
        val test = ThroughputTestRunner(config, testFactory.threadTagger, testFactory.tracker)
        test.listener = this
        val ctx = context
        "start() called with: config = $config"
        val configs = test.config.throughputDownloadTestConfigs.toList()
        val downloadConfig = ConfigPicker.pick(configs)
        // If the picker returns null, no network work is done and only an error result with test
        // size 0 is sent.
        if(downloadConfig != null) {
            "Download config = $downloadConfig"
            // TestSize and TestSize2 alias the same imported type, so each listed branch returns
            // its input. Any constant not listed falls to else and gives null.
            val testSize: TestSize? =  when (downloadConfig.testSize) {
                TestSize2.MICRO_TEST -> TestSize.MICRO_TEST
                TestSize2.SMALL_TEST -> TestSize.SMALL_TEST
                TestSize2.MEDIUM_TEST -> TestSize.MEDIUM_TEST
                TestSize2.MEDIUM_LARGE_TEST -> TestSize.MEDIUM_LARGE_TEST
                TestSize2.THREE_ONE -> TestSize.THREE_ONE
                TestSize2.LARGE_TEST -> TestSize.LARGE_TEST
                TestSize2.HUGE_TEST -> TestSize.HUGE_TEST
                TestSize2.CONTINUOUS_TEST -> TestSize.CONTINUOUS_TEST
                TestSize2.MASSIVE_TEST2010 -> TestSize.MASSIVE_TEST2010
                TestSize2.MASSIVE_TEST3015 -> TestSize.MASSIVE_TEST3015
                TestSize2.MASSIVE_TEST5025 -> TestSize.MASSIVE_TEST5025
                TestSize2.MASSIVE_TEST205 -> TestSize.MASSIVE_TEST205
                TestSize2.MASSIVE_TEST305 -> TestSize.MASSIVE_TEST305
                TestSize2.MASSIVE_TEST505 -> TestSize.MASSIVE_TEST505
                TestSize2.MASSIVE_TEST3010 -> TestSize.MASSIVE_TEST3010
                TestSize2.MASSIVE_TEST5010 -> TestSize.MASSIVE_TEST5010
                TestSize2.NR_NSA_TEST_10_1 -> TestSize.NR_NSA_TEST_10_1
                TestSize2.NR_NSA_TEST_20_1 -> TestSize.NR_NSA_TEST_20_1
                TestSize2.NR_NSA_TEST_30_1 -> TestSize.NR_NSA_TEST_30_1
                TestSize2.NR_NSA_TEST_50_1 -> TestSize.NR_NSA_TEST_50_1
                TestSize2.CONTINUOUS_TEST_100_50 -> TestSize.CONTINUOUS_TEST_100_50
                TestSize2.CONTINUOUS_TEST_1000_50 -> TestSize.CONTINUOUS_TEST_1000_50
                TestSize2.TWO_TWO -> TestSize.TWO_TWO
                TestSize2.FIVE_TWO -> TestSize.FIVE_TWO
                TestSize2.TEN_TWO -> TestSize.TEN_TWO
                TestSize2.FIVE_FIVE -> TestSize.FIVE_FIVE
                TestSize2.TEN_TEN -> TestSize.TEN_TEN
                else -> null
            }

            // With a null test size, the suffix is empty and both byte counts are 0. The request
            // then goes to the config's download URL alone, and the reported test size is 0.
            val server = testSize?.downloadUrl ?: ""
            val uploadByteCount = testSize?.uploadByteCount ?: 0
            val downloadByteCount = testSize?.downloadByteCount ?: 0

            // The started result carries the expected byte count with status ERROR; onTestStarted2
            // only logs it.
            val startedResult = ThroughputDownloadTestResult(
                testSize = downloadByteCount.toLong(),
                throughputStatus = ErrorCode.ERROR.value
            )
            test.listener?.onTestStarted2(startedResult)
            // The record's status starts as ERROR and changes only in the branches below or inside
            // ThroughputMeter.record.
            val record = ResultRecord(ErrorCode.ERROR.value, downloadByteCount.toLong(), uploadByteCount.toLong())
            // If the package lookup throws, uid stays 0 and the TrafficStats checks below use uid
            // 0.
            var uid = 0
            try {
                ctx?.let {
                    val application = ctx.packageManager.getApplicationInfo(ctx.packageName, 0)
                    uid = application.uid
                }
            }catch(e : Exception){

            }

            // 1: per-uid traffic stats available, 2: only total traffic stats, 3: none
            var networkType: Int = 1
            // Example: if per-uid receive bytes are unsupported but total receive bytes are
            // supported, networkType becomes 2. If both are supported, it stays 1.
            if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED.toLong()) {
                networkType =
                    if (TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED.toLong()) {
                        3
                    } else {
                        2
                    }
            }
            AppContext.context = ctx
            record.monitorRateMs = downloadConfig.downloadMonitorCollectionRateMs
            // The config's URL and the test size suffix are joined as plain strings, with no
            // separator added.
            val requestUrl = downloadConfig.downloadUrl + server

            // This limit is counted from the moment the input stream is obtained, not from the
            // start of the DNS lookup.
            val timeoutMs = downloadConfig.downloadTimeoutMs

            val threadTagger = test.threadTagger
            val tracker = test.tracker

            // Placeholders until the host has been resolved.
            record.host = "-32768"
            record.ip = "-32768"
            // Before each risky step, status is set to the code that applies if that step throws,
            // so the IOException branch reports the stage that failed. For example, a malformed
            // URL keeps INCORRECT_URL, and a failed getByName gives DNS_ERROR.
            var status: ErrorCode =
                ErrorCode.INCORRECT_URL
            val currentThread = Thread.currentThread()
            var `is`: InputStream? = null
            var inputStream: BufferedInputStream? = null
            // The meter is static state. It is reset here and again in finally, so counters from
            // an earlier run do not carry over.
            ThroughputMeter.reset()
            ThroughputMeter.monitorRateMs = record.monitorRateMs
            // The sampling monitor runs only when the configured rate is positive. The same flag
            // controls its release later.
            val monitorRunnerStarted = ThroughputMeter.monitorRateMs > 0
            try {
                // The thread is tagged before any socket work, and finally untags it on every exit
                // path.
                threadTagger.tagThread(currentThread)

                if (monitorRunnerStarted) {
                    // Each monitored run gets a fresh sample list, which addSamples later copies
                    // into the record.
                    ThroughputMeter.samples = ArrayList()
                    ThroughputMeter.start(ThroughputMeter.monitor, tracker)
                }
                val url: URL
                url = URL(requestUrl)
                status = ErrorCode.CONNECTION_CONFIG_ERROR
                val con = url.openConnection()
                // The TLS context is initialised with null key and trust managers, which selects
                // the platform defaults. Failures here reach the catch as NoSuchAlgorithmException
                // or KeyManagementException.
                if (con is HttpsURLConnection) {
                    //Initiate SSL parameters
                    val sslParameter = SSLContext.getInstance("TLS")
                    val random: SecureRandom = SecureRandom()
                    sslParameter.init(null, null, random)
                    con.sslSocketFactory = sslParameter.socketFactory
                }
                // These fixed 10-second socket timeouts are separate from the config's timeoutMs.
                // A SocketTimeoutException from the connect or from any read is reported as
                // TIMEOUT_CONNECTING_TO_REMOTE.
                con.setConnectTimeout(10000)
                con.setReadTimeout(10000)
                val chunk = ByteArray(ThroughputMeter.bufferSize)
                record.host = url.host
                //DNS
                val startDnsLookup = SystemClock.elapsedRealtime()
                status = ErrorCode.DNS_ERROR
                // The host is resolved separately from the connection so that the lookup can be
                // timed. Example: clock values of 1000 and 1045 give dnsLookupTime 45.
                val geturl: InetAddress = InetAddress.getByName(record.host)
                val endDnsLookup = SystemClock.elapsedRealtime()
                record.dnsLookupTime = (endDnsLookup - startDnsLookup).toInt()
                record.ip = geturl.hostAddress

                //Connect to remote testing server.
                status = ErrorCode.REMOTE_CONNECTION_FAILURE
                con.connect()

                // ttfa, and ttfb below, are both measured from the start of the DNS lookup, so
                // both include the lookup time.
                record.ttfa = (SystemClock.elapsedRealtime() - startDnsLookup).toInt()

                status = ErrorCode.READ_EXCEPTION

                //Get inputStream
                `is` = con.inputStream

                //Read buffer
                inputStream = BufferedInputStream(`is`, 8192)

                // This time is taken after the stream is obtained and before any body byte is
                // read.
                val afterFirstByte = SystemClock.elapsedRealtime()
                record.ttfb = (afterFirstByte - startDnsLookup).toInt()

                // Example: afterFirstByte 5000 and timeoutMs 15000 give a deadline of 20000.
                val timeoutTime = afterFirstByte + timeoutMs
                ThroughputMeter.stopSignal = 0.0

                // If measure returns -0x8000L, the read loop is skipped and the status becomes
                // ERROR_RETRIEVING_BYTECOUNT.
                val pingMs =
                    ThroughputMeter.measure(true, networkType, uid)
                if (pingMs != -0x8000L) {
                    ThroughputMeter.startNanos = SystemClock.elapsedRealtimeNanos()

                    var bytesRead = 0
                    var stoppedEarly = false

                    //Read buffer until we've been told to stop or the timeout is reached.
                    while (ThroughputMeter.stopSignal == 0.0
                            && (inputStream.read(chunk)
                                .also { bytesRead = it }) != -1
                    ) {
                        // A running total kept in the shared meter, which is also passed to record
                        // as the byte count.
                        ThroughputMeter.bytesRead += bytesRead

                        //Handle timeouts first
                        if (SystemClock.elapsedRealtime() >= timeoutTime
                            || ThroughputMeter.connectionChanged.get()
                        ) {
                            // If the deadline has passed and the connection has also changed,
                            // CONNECTION_CHANGED is the status used.
                            if (ThroughputMeter.connectionChanged.get()) {
                                record.status = ErrorCode.CONNECTION_CHANGED.value
                            } else {
                                record.status = ErrorCode.TIMEOUT.value
                            }
                            stoppedEarly = true
                            break
                        }
                    }
                    // A timeout or connection change skips the measurement and the response headers
                    if (!stoppedEarly) {
                        val stopNanos = SystemClock.elapsedRealtimeNanos()
                        // record receives the timing window, the measure result, the bytes read
                        // and the expected byte count, and fills the ResultRecord from them.
                        ThroughputMeter.record(
                            ThroughputMeter.startNanos,
                            stopNanos,
                            pingMs,
                            networkType,
                            uid,
                            ThroughputMeter.bytesRead,
                            downloadByteCount,
                            record
                        )

                        //Shutdown the monitor
                        if (monitorRunnerStarted) {
                            ThroughputMeter.setMonitorRunning(false)
                            // When the read stops early, this branch is skipped and the monitor is
                            // released only in finally.
                            ThroughputMeter.release(ThroughputMeter.monitor)
                        }

                        //Copy samples together
                        record.addSamples(ThroughputMeter.samples)
                        // getHeaderField returns null for a missing header, so these fields can be
                        // null.
                        record.awsEdgeLocation = con.getHeaderField("X-Amz-Cf-Pop")
                        record.awsXCache = con.getHeaderField("X-Cache")
                        // diagnosticAws is set only when the header is present; otherwise it keeps
                        // the record's default.
                        con.getHeaderField("X-Amz-Cf-Id")?.let {
                            record.diagnosticAws = joinStrings(arrayOf<String>(it))
                        }
                    }
                } else {
                    record.status = ErrorCode.ERROR_RETRIEVING_BYTECOUNT.value
                }
            } catch (ex: Exception) {
                // SocketTimeoutException and UnknownServiceException are subclasses of
                // IOException, so they must be matched before the general IOException branch. Any
                // other exception matches no branch and leaves the status already set on the
                // record.
                when (ex) {
                    is NoSuchAlgorithmException -> {
                        status = ErrorCode.TLS_NOT_AVAILABLE
                        record.status = status.value
                    }
                    is KeyManagementException -> {
                        status = ErrorCode.SSL_INIT_FAILURE
                        record.status = status.value
                    }
                    is SocketTimeoutException -> {
                        status = ErrorCode.TIMEOUT_CONNECTING_TO_REMOTE
                        record.status = status.value
                    }
                    is UnknownServiceException -> {
                        status = ErrorCode.INPUT_NOT_SUPPORTED
                        record.status = status.value
                    }
                    is IOException -> record.status = status.value
                }
                status.toString()
            } catch (error: OutOfMemoryError) {
                // An OutOfMemoryError, for example from allocating the read buffer, is recorded
                // instead of being rethrown.
                record.status = ErrorCode.OUT_OF_MEMORY_ERROR.value
            } finally {
                //Make sure the monitor is stopped.
                if (monitorRunnerStarted) {
                    // This release runs on every exit path, including after a successful read that
                    // has already released the monitor.
                    ThroughputMeter.release(ThroughputMeter.monitor)
                }
                ThroughputMeter.reset()
                closeQuietly(`is`)
                closeQuietly(inputStream)
                threadTagger.untagThread(currentThread)
            }

            // The server field is the host and the IP joined together. If the run fails before DNS
            // resolution, both are still the placeholders.
            val result = ThroughputDownloadTestResult(
                record.speed,
                record.throughputAverage,
                joinStrings(arrayOf<String>(record.host, record.ip)),
                record.testSize,
                record.status,
                record.dnsLookupTime,
                record.ttfa,
                record.ttfb,
                record.diagnosticAws,
                record.awsEdgeLocation,
                record.awsXCache,
                record.samplingTimes,
                record.samplingBytes
            )
            // The callback stores this result and releases the latch before the await below.
            test.listener?.onTestComplete2(result)
        } else {
            // onTestError2 does not store this result, so the summary uses the empty result
            // created at the top of start.
            test.listener?.onTestError2(
                ThroughputDownloadTestResult(testSize = 0L, throughputStatus = ErrorCode.ERROR.value)
            )
        }

        // In both branches above, the latch has already been released by this point, so the await
        // does not block.
        completionLatch.await() //Wait until the test has finished

        // The progress summary and the final summary are built separately, each with its own
        // collectEvents call and timestamp.
        eventListener?.onJobProgress(downloadTestName,
            buildResult(throughputDownloadResult, collectEvents())
        )
        super.onFinish(taskName, mJobId)
        "onFinish() called: result = $throughputDownloadResult"
        val summary = buildResult(throughputDownloadResult, collectEvents())
        eventListener?.onJobFinished(downloadTestName, summary)
    }

    /**
     * Copies the result into a ThroughputSummary along with base job fields. The status is
     * replaced with CONNECTION_CHANGED whenever the base connectionChanged flag is set. Sampling
     * arrays are joined into strings, and null arrays stay null.
     */
    fun buildResult(
        result: ThroughputDownloadTestResult,
        events: String,
    ): ThroughputSummary {
        ("createResult called with: result = [" + result + "]")
        return ThroughputSummary(
            jobId(),
            taskId,
            taskName,
            downloadTestName,
            dataEndpoint,
            System.currentTimeMillis(),
            result.throughputSpeed,
            result.throughputAverage,
            result.testServer,
            result.diagnosticAws,
            result.testSize,
            if(connectionChanged){ErrorCode.CONNECTION_CHANGED.value} else result.throughputStatus,
            result.dnsLookupTime,
            result.ttfa,
            result.ttfb,
            result.awsEdgeLocationDownload,
            result.awsXCacheDownload,
            result.samplingTimes?.let { joinLongs(it) },
            result.samplingCumulativeBytes?.let { joinLongs(it) },
            events
        )
    }

    /**
     * Saving the result before the countDown makes it visible to start once the await returns.
     */
    override fun onTestComplete2(result: ThroughputDownloadTestResult) {
        ("onTestComplete() called with: result = " + result)
        throughputDownloadResult =  result
        completionLatch.countDown()
    }

    /**
     * Releases the waiting start call and drops the error result.
     */
    override fun onTestError2(result: ThroughputDownloadTestResult?) {
        ("onTestError() called with: result = " + result)
        completionLatch.countDown()
    }

    /**
     * Adds nothing to the base behaviour, and start calls the base onFinish directly.
     */
    override fun onFinish(taskName: String, mJobId: Long) {
        super.onFinish(taskName, mJobId)
    }

    /**
     * Returns the constructor's test name, which by default is the THROUGHPUT_DOWNLOAD constant
     * name.
     */
    override val testName: String get() {
        return downloadTestName
    }

    /**
     * Only logs the result; no state changes.
     */
    override fun onTestStarted2(result: ThroughputDownloadTestResult) {
        ("onTestStarted() called with: result = " + result)
    }
}
