/*
 * Runs a UDP server response test as a speed-test job and reports its result through the job's
 * event listener. It first picks the configured server closest to the device's last known
 * location, or the default server if none can be chosen. It then sends packets through
 * ServerResponseHelper's sender and receiver and polls until the receiver finishes, sending fails
 * or the time limit passes, mapping the outcome to an ErrorCode status. The outcome is handed to
 * this object's own onTestComplete, which stores it and releases resultLatch. Only after that does
 * start report progress and the finished result.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.SystemClock
import common.AppContext
import app.config.ServerLocation
import app.config.ServerResponseTestConfig
import util.ContinuousNetworkDetector
import app.crash.ServiceStateDetector
import common.JobIdFactory
import network.EventRecorder
import tests.TestFactory
import task.stats.ConnectionRepository
import task.stats.DateTimeRepository
import task.stats.LocationRepository
import results.TestResult
import serverresponse.ErrorCode
import serverresponse.ServerResponseHelper
import throughput.ServerResponseTestDependencies as ServerResponseTester
import throughput.ThroughputListener2
import throughput.ThroughputServerResponseTestResult
import util.LocationUtils
import util.StringUtils
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

/**
 * Serves as its own ThroughputListener2, so start and onTestComplete share
 * throughputServerResponseTestResult and resultLatch.
 */
class ServerResponseTest(
    context: Application,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val serverResponseTestConfig: () -> ServerResponseTestConfig,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    private val locationRepository: LocationRepository,
    connectionRepository: ConnectionRepository
) :
    BaseSpeedTest(
        context,
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository,
    ),
    ThroughputListener2 {

    private val appContext: Context = context
    override val testName = TestType.THROUGHPUT_SERVER_RESPONSE.name
    /**
     * Assigned at the top of start and replaced in onTestComplete; reading it before start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var throughputServerResponseTestResult: ThroughputServerResponseTestResult
    /**
     * Has a count of one and is never reset, so a second start on the same instance does not wait
     * at await.
     */
    private val resultLatch = CountDownLatch(1)

    /**
     * Runs the whole test on the calling thread and returns only after onJobFinished has been
     * sent.
     */
    override fun start(id: Long, taskName: String, dataEndpoint: String, isConcurrent: Boolean) {
        super.start(id, taskName, dataEndpoint, isConcurrent)

        // get the server response config from the task config
        val config = serverResponseTestConfig()

        // create an empty result
        throughputServerResponseTestResult = ThroughputServerResponseTestResult()

        // create the server response test with this as its listener
        val throughputTest = ServerResponseTester(
            config,
            locationRepository,
            testFactory.threadTagger,
            testFactory.tracker
        )
        // Because the listener is this object, the onTestStarted and onTestComplete calls below
        // come back to the overrides in this class.
        throughputTest.listener = this

        // set the global application context
        AppContext.context = appContext

        // empty result - let the listener know the test started
        val tempResult = ThroughputServerResponseTestResult()
        // onTestStarted in this class is empty, so this call has no effect here.
        throughputTest.listener?.onTestStarted(tempResult)

        // pick the valid server nearest to the last device location, else the default server
        val deviceLocation = throughputTest.locationRepository.lastLocation()
        val testConfig = throughputTest.config
        val servers = testConfig.servers
        var nearestServer: ServerLocation? = null
        try {
            // The search runs only with a non-empty server list and a known last location;
            // otherwise nearestServer stays null and the default server is used.
            if (servers != null && !servers.isEmpty() && deviceLocation != null) {
                val location = Location("LastDevLoc")
                location.latitude = deviceLocation.latitude
                location.longitude = deviceLocation.longitude
                // A device coordinate equal to -32768.0, or a location LocationUtils rejects,
                // skips the search.
                if (location.latitude != -32768.0 && location.longitude != -32768.0 &&
                    LocationUtils.isValid(location)
                ) {
                    // Linear scan that keeps a server only if it is strictly closer, so on ties
                    // the earlier server wins. Example: distances of 500, 300 and 300 m select the
                    // second server.
                    var shortestDistance = Double.MAX_VALUE
                    try {
                        for (server in servers) {
                            if (server.latitude != -32768.0 && server.longitude != -32768.0) {
                                val serverLocation = Location("Server Loc")
                                serverLocation.latitude = server.latitude
                                serverLocation.longitude = server.longitude
                                if (LocationUtils.isValid(serverLocation)) {
                                    // distanceTo returns metres as a Float.
                                    val distance = serverLocation.distanceTo(location).toDouble()
                                    if (distance < shortestDistance) {
                                        shortestDistance = distance
                                        nearestServer = server
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // keep the nearest server found so far
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure outside the inner loop drops the choice and falls back to defaultServer.
            // A failure inside the loop keeps the nearest server found so far.
            nearestServer = null
        }
        // The chosen server's host becomes both the DNS name to resolve and the hostname stored in
        // the result.
        val targetUrl = if (nearestServer != null) nearestServer.host else testConfig.defaultServer

        // execute the test
        val helper = ServerResponseHelper()
        val trafficStatTagger = throughputTest.trafficStatTagger
        val threadFactory = throughputTest.threadFactory
        val helperResult = synchronized(helper) {
            // The status starts as ERROR, so any path that sets no other status, including the
            // generic catch, reports ERROR.
            val result = ServerResponseResult(
                testConfig.packetSize,
                testConfig.packetCount,
                testConfig.packetIntervalMs,
                targetUrl,
                ErrorCode.ERROR.value
            )
            helper.finished = false
            val sendCallback = helper.SendCallback()
            // The single slot is read by the loop below: 0 means nothing has been sent, -1 maps to
            // ERROR and any other negative value maps to SEND_PACKET_ERROR.
            helper.sendTimes = LongArray(1)
            val thread = Thread.currentThread()
            var sender: ServerResponseHelper.PacketSender? = null
            var future: Future<*>? = null
            try {
                // Tagged for traffic accounting and untagged in finally on every path.
                trafficStatTagger.tagThread(thread)
                val socket = DatagramSocket()
                helper.socket = socket
                // Receives on the socket block for at most 2000 ms.
                socket.soTimeout = 2000
                // The DNS lookup is timed with the monotonic elapsedRealtime clock, in
                // milliseconds.
                val lookupStart = SystemClock.elapsedRealtime()
                val address = InetAddress.getByName(targetUrl)
                result.dnsLookupTime = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                result.ipAddress = address.hostAddress
                helper.startReceiver(
                    testConfig.packetSize,
                    testConfig.testDurationMs,
                    testConfig.packetCount,
                    threadFactory
                )
                // The deadline starts after the receiver is running and before any packet is sent.
                val endTime = SystemClock.elapsedRealtime() + testConfig.testDurationMs
                val packetSender = ServerResponseHelper.PacketSender(
                    helper.socket,
                    address,
                    testConfig.packetSize,
                    testConfig.packetCount,
                    testConfig.packetIntervalMs,
                    sendCallback,
                    threadFactory
                )
                sender = packetSender
                future = packetSender.start()

                // wait until the receiver finishes, sending fails or the test time runs out
                var completed = true
                // Polls in 20 ms waits. It stops with a status only if sending failed or the
                // deadline passed without helper.finished. Sent but unfinished gives TIMEOUT,
                // nothing sent gives ERROR.
                while (!helper.finished) {
                    val sent = helper.sendTimes[0] != 0L
                    val sendFailed = helper.sendTimes[0] < 0L
                    if (SystemClock.elapsedRealtime() < endTime && !sendFailed) {
                        (helper as java.lang.Object).wait(20L)
                        continue
                    }
                    result.status = if (sendFailed) {
                        if (helper.sendTimes[0] == -1L) ErrorCode.ERROR.value else ErrorCode.SEND_PACKET_ERROR.value
                    } else if (!sent) {
                        ErrorCode.ERROR.value
                    } else {
                        ErrorCode.TIMEOUT.value
                    }
                    // Clearing completed skips reading the receiver's results, so the status set
                    // above is kept.
                    completed = false
                    break
                }
                if (completed) {
                    val results = helper.results
                    // Status reported by the receiver, with ERROR as the default if the key is
                    // absent.
                    val status = results.getInt("srtest_5", ErrorCode.ERROR.value)
                    val receiveTimes = helper.results.getLongArray("srtest_2")
                    // Packet statistics are computed only when the first receive time is non-zero.
                    // Otherwise the receiver's status is used as is.
                    if (receiveTimes != null && receiveTimes[0] != 0L) {
                        val packetIndices = helper.results.getIntArray("srtest_3")
                        result.setPacketData(helper.sendTimes, receiveTimes, packetIndices)
                        ServerResponseHelper.calculateStats(
                            testConfig,
                            receiveTimes,
                            helper.sendTimes,
                            packetIndices,
                            result
                        )
                        // COMPLETED depends only on calculateStats having set success.
                        result.status = if (result.success) ErrorCode.COMPLETED.value else ErrorCode.ERROR.value
                    } else {
                        result.status = status
                    }
                }
            } catch (e: UnknownHostException) {
                // Thrown by InetAddress.getByName when the server name does not resolve.
                result.status = ErrorCode.DNS_ERROR.value
            } catch (e: SocketException) {
                // Covers failure to open the DatagramSocket. It must come before the generic
                // Exception catch.
                result.status = ErrorCode.SOCKET_OPEN_FAILURE.value
            } catch (e: Exception) {
                // the status stays ERROR
            } finally {
                // Cleanup runs on every path: stop the receiver, close the socket if it is still
                // open, cancel the sender without interrupting it, and shut down its executor.
                helper.stopReceiver()
                val socket = helper.socket
                if (socket != null && !socket.isClosed) {
                    socket.close()
                }
                future?.cancel(false)
                sender?.executor?.shutdown()
                trafficStatTagger.untagThread(thread)
            }
            result
        }

        // The server field joins hostname and IP address with StringUtils.join; the IP is unset if
        // DNS failed.
        val testResult = ThroughputServerResponseTestResult(
            helperResult.minLatency,
            helperResult.maxLatency,
            helperResult.avgLatency,
            helperResult.minJitter,
            helperResult.maxJitter,
            helperResult.avgJitter,
            helperResult.packetsSent,
            helperResult.packetsDiscarded,
            helperResult.packetsDiscardPercent,
            helperResult.packetsLost,
            helperResult.packetsLostPercent,
            StringUtils.join(arrayOf(helperResult.hostname, helperResult.ipAddress)),
            helperResult.packetCount,
            helperResult.packetSize,
            helperResult.packetInterval,
            helperResult.status,
            helperResult.dnsLookupTime,
            helperResult.sendTimestamps,
            helperResult.receiveTimestamps,
            helperResult.receivedPacketIndices
        )

        // let the listener know the test completed
        throughputTest.listener?.onTestComplete(testResult)

        // wait for async results back from the throughput test
        resultLatch.await()

        // report the result before finishing the task
        val listener = eventListener
        // Progress is reported before super.onFinish. Both reports call createResult and
        // collectEvents separately, so their timestamps can differ.
        listener?.onJobProgress(
            testName,
            createResult(throughputServerResponseTestResult, collectEvents())
        )

        // invoke the base to mark the test complete
        super.onFinish(taskName, id)

        // create the final test result and pass it to the listener
        val finalResult = createResult(throughputServerResponseTestResult, collectEvents())
        eventListener?.onJobFinished(testName, finalResult)
    }

    /**
     * creates a TestResult from the base test and the Throughput result
     */
    fun createResult(
        result: ThroughputServerResponseTestResult,
        events: String
    ): TestResult {
        // A changed connection overrides whatever status the test produced. The timestamp is taken
        // when this method is called.
        return TestResult(
            jobId(),
            taskId,
            taskName,
            testName,
            dataEndpoint,
            System.currentTimeMillis(),
            result.minLatency,
            result.maxLatency,
            result.avgLatency,
            result.minJitter,
            result.maxJitter,
            result.avgJitter,
            result.packetsSent,
            result.packetsDiscarded,
            result.packetsDiscardPercent,
            result.packetsLost,
            result.packetsLostPercent,
            result.testServer,
            result.numberOfPackets,
            result.packetSize,
            result.packetDelay,
            if (connectionChanged)
                ErrorCode.CONNECTION_CHANGED.value
            else
                result.testStatus,
            result.dnsLookupTime,
            result.sentTimes,
            result.receivedTimes,
            result.receivedPackets,
            events
        )
    }

    /**
     * Stores the result of the completed test and releases the
     * waiting test run.
     *
     * @param result The server response test results after completion
     */
    override fun onTestComplete(result: ThroughputServerResponseTestResult) {
        // Stored before countDown, so start sees this value once await returns.
        throughputServerResponseTestResult = result

        // count down the latch to ensure test completion
        resultLatch.countDown()
    }

    override fun onFinish(taskName: String, id: Long) {
        super.onFinish(taskName, id)
    }

    override fun onTestStarted(result: ThroughputServerResponseTestResult) {
    }
}
