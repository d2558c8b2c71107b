/*
 * Runs one ICMP ping test through the system ping binary, optionally followed by a traceroute, and
 * reports the outcome as a job result. start() reads a fresh config, runs execute() on the calling
 * thread, then blocks on a one-shot latch until onTestComplete() has stored the result. After that
 * it reports progress, calls the base class's onFinish and reports the finished result. execute()
 * resolves the target, builds a command line, runs it through runPing() under a timeout posted to
 * a looper-backed handler, and parses latency, packet counts, address and byte count from the text
 * output. Traceroute figures come back to execute() in a Bundle, and ThroughputMeter's static
 * finished, timedOut, pingProcess and timeoutTask are reset before each run and read after it.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import app.icmp.IcmpTestCallback
import app.config.IcmpTestConfig
import common.JobIdFactory
import network.EventRecorder
import common.AppContext
import app.icmp.IcmpTestResult
import task.stats.DateTimeRepository
import util.ContinuousNetworkDetector
import app.crash.ServiceStateDetector
import task.stats.ConnectionRepository
import tests.TestFactory
import app.ping.ErrorCode
import app.ping.MainHandlerHolder
import app.ping.NetworkChecker
import util.ProbeFactory
import util.RandomSource
import app.ping.ThroughputMeter
import app.ping.TracerouteHop
import app.results.IcmpJobResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetAddress
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The config is taken as a function, so each start() reads the configuration current at that
 * moment rather than one captured at construction.
 */
class IcmpTest(
        context: Application,
        private val testFactory: TestFactory,
        private val dateTimeRepository: DateTimeRepository,
        private val icmpTestConfig: () -> IcmpTestConfig,
        jobIdFactory: JobIdFactory,
        eventRecorder: EventRecorder,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        connectionRepository: ConnectionRepository
        ) : BaseSpeedTest(context, jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository), IcmpTestCallback {

    private val context: Context = context


    /**
     * Assigned twice per run: an empty result in start(), then the real one in onTestComplete().
     * It is read only after the latch is released.
     */
    private lateinit var icmpTestResult: IcmpTestResult
    /**
     * Created with a count of one and released by onTestComplete(). A CountDownLatch cannot be
     * reset, so only the first await() on an instance can block.
     */
    private val resultLatch = CountDownLatch(1)
    override val testName = TestType.THROUGHPUT_ICMP.name


    override fun start(startTime: Long, taskName: String, dataEndpoint: String, isLastTest: Boolean) {
        super.start(startTime, taskName, dataEndpoint, isLastTest)
        val icmpConfig: IcmpTestConfig = icmpTestConfig()
        icmpTestResult = IcmpTestResult()
        execute(icmpConfig)
        // execute() calls onTestComplete() synchronously at its end, so by this point the latch is
        // already at zero and await() returns at once.
        resultLatch.await()
        // The progress report and the finished report are built separately, each stamped with its
        // own System.currentTimeMillis().
        eventListener?.onJobProgress(testName, createResult(icmpTestResult, collectEvents()))
        super.onFinish(taskName, startTime)
        val result = createResult(icmpTestResult, collectEvents())
        eventListener?.onJobFinished(testName, result)


    }


    private fun execute(config: IcmpTestConfig) {
        onTestStarted(IcmpTestResult())
        // Set before any NetworkChecker.isOnWifi call, because those calls read
        // AppContext.context.
        AppContext.context = context
        var icmpTestStatus: Int = ErrorCode.NOT_PERFORMED.value
        var destination: String? = config.host

        // A non-empty hosts list overrides config.host. With three hosts, nextInt(3) picks index
        // 0, 1 or 2.
        if (config.hosts.size > 0) {
            destination = config.hosts[RandomSource.random.nextInt(config.hosts.size)]
        }
        var address: String? = null
        var isIpv6 = false
        var latencyMax: Double? = null
        var latencyMin: Double? = null
        var latencyAverage: Double? = null
        var packetsSent: Double? = null
        var packetsLost: Double? = null
        var packetLossPercentage: Double? = null
        var bytesSent: Int? = null
        var resolved = true
        // On every API level except 28 the name is resolved here. A failure marks DNS_ERROR and
        // skips the whole ping block, but the traceroute below still runs if enabled.
        if (Build.VERSION.SDK_INT != 28) {
            try {
                val inetAddress = InetAddress.getByName(destination)
                address = inetAddress.hostAddress
                isIpv6 = inetAddress is Inet6Address
            } catch (e: Exception) {
                icmpTestStatus = ErrorCode.DNS_ERROR.value
                resolved = false
            }
        }
        if (resolved) {
            // On API 28 the host name is handed to ping and the address is read from its output
            val target = if (Build.VERSION.SDK_INT != 28) address else destination
            ThroughputMeter.finished = false
            ThroughputMeter.timedOut = false
            val pingBuilder = ProbeFactory.Builder()
            // ping6 is used only for an IPv6 address. On API 28 isIpv6 stays false, so plain ping
            // is always used there.
            val format = String.format(Locale.ENGLISH, "/system/bin/ping%s", *arrayOf(if (isIpv6) "6" else ""))
            pingBuilder.command.binary = format
            // The argument strings are concatenated below with no separators, so each must carry
            // its own leading space, as the target does here.
            pingBuilder.command.target = String.format(Locale.ENGLISH, " %s", target)
            pingBuilder.apply(config)
            val command = pingBuilder.command
            val cmd: String = StringBuilder()
                    .append(command.binary)
                    .append(command.countArgument)
                    .append(command.intervalArgument)
                    .append(command.sizeArgument)
                    .append(command.extraArguments ?: "")
                    .append(command.timeoutArgument)
                    .append(command.target)
                    .toString()
            // runPing() returns null when the process fails to start, an exception occurs, or the
            // timeout finished the run first.
            val pingOutput = runPing(cmd, config)

            val latencies = parseLatencies(pingOutput)
            val packetCounts = parsePacketCounts(pingOutput)
            // parseLatencies() always returns three slots when non-null, so this check really
            // tests for a parsed summary line. Slots are ordered min, avg, max.
            if (latencies != null && latencies.size == 3) {
                icmpTestStatus = ErrorCode.COMPLETED.value
                latencyMax = latencies[2]
                latencyMin = latencies[0]
                latencyAverage = latencies[1]
                if (config.tracerouteEnabled) {
                    NetworkChecker.isOnWifi(AppContext.context)
                }
            } else {
                // With no usable summary line, the status is TIMEOUT if the timeout flag was
                // raised, otherwise ERROR.
                icmpTestStatus = if (ThroughputMeter.timedOut) ErrorCode.TIMEOUT.value else ErrorCode.ERROR.value
            }
            if (Build.VERSION.SDK_INT == 28) {
                // On API 28 the address comes from the ping output and is "-32768" when it cannot
                // be found.
                address = parseHostAddress(pingOutput)
            }
            if (pingOutput != null) {
                try {
                    val matcher = Pattern.compile("ttl=(\\d+)\\s").matcher(pingOutput)
                    if (matcher.find()) {
                        Integer.parseInt(matcher.group(1))
                    }
                } catch (e: Exception) {
                }
            }
            bytesSent = parseBytesSent(pingOutput, isIpv6)
            packetsSent = packetCounts[0].toDouble()
            packetsLost = packetCounts[1].toDouble()
            packetLossPercentage = packetCounts[2].toDouble()
        }

        var tracerouteStatus: Int? = null
        var tracerouteNodeInfo: String? = null
        var tracerouteTtl: Int? = null
        if (config.tracerouteEnabled) {
            val bundle = Bundle()
            // runTraceroute() writes its status on every path, plus node JSON and hop count on
            // success.
            runTraceroute(bundle, destination, address, config)
            tracerouteStatus = bundle.getInt("ttqos_9", ErrorCode.COMPLETED.value)
            val nodes: String? = bundle.getString("ttqos_8", null)
            // Re-parses the JSON text built by runTraceroute() and serialises it again.
            tracerouteNodeInfo = if (nodes == null) null else JSONArray(nodes).toString()
            // The hop count key is written only when the target was reached, so it stays null
            // otherwise.
            tracerouteTtl = if (bundle.containsKey("ttqos_7")) bundle.getInt("ttqos_7") else null
        }

        // Builds "[destination,address]". Either part becomes "-32768" when missing or when it
        // contains a bracket or comma that would break the pair. For example, destination h with
        // no address gives "[h,-32768]".
        val testServer = "[" + (if (destination == null || destination.matches(Regex(".*[\\[,\\]].*"))) "-32768" else destination) + "," +
                (if (address != null && !address.matches(Regex(".*[\\[,\\]].*"))) address else "-32768") + "]"
        val result = IcmpTestResult(
                config.count, config.packetSize, config.interval, config.arguments, icmpTestStatus, testServer,
                latencyMax, latencyMin, latencyAverage, packetsSent?.toInt(), packetsLost?.toInt(), packetLossPercentage,
                bytesSent, tracerouteStatus, tracerouteNodeInfo, tracerouteTtl,
                config.traceroutePacketDelay, config.traceroutePacketCount, config.tracerouteMaxHopCount,
                config.tracerouteMaxNodeTimeout, config.tracerouteIpMaskCount
        )
        // Stores the result and releases start(), which is waiting on the latch.
        onTestComplete(result)
    }

    @Suppress("DEPRECATION")
    private fun runPing(cmd: String, config: IcmpTestConfig): String? {
        var text: String? = null
        var handler: Handler? = null
        var bufferedReader: BufferedReader? = null
        try {
            // Must run before newHandler(), which takes its looper from MainHandlerHolder.handler.
            MainHandlerHolder.start(testFactory.looperProvider)
            handler = newHandler()
            handler.postDelayed(ThroughputMeter.timeoutTask, config.timeoutMs)
            ThroughputMeter.pingProcess = Runtime.getRuntime().exec(cmd)
            bufferedReader = BufferedReader(InputStreamReader(ThroughputMeter.pingProcess!!.inputStream, "UTF-8"))
            val cbuf = CharArray(4096)
            val sb = StringBuffer()
            while (true) {
                val count: Int = bufferedReader.read(cbuf)
                if (count > 0) {
                    sb.append(String(cbuf, 0, count))
                } else {
                    // Output only counts when the timeout has not finished the ping first
                    if (ThroughputMeter.finished) {
                        break
                    }
                    ThroughputMeter.finished = true
                    text = sb.toString()
                    break
                }
                // Checked after each chunk, so a timeout that fires mid-stream stops reading and
                // leaves text null.
                if (ThroughputMeter.finished) {
                    break
                }
            }
        } catch (e: Exception) {
        } finally {
            try {
                handler?.removeCallbacks(ThroughputMeter.timeoutTask)
                ThroughputMeter.pingProcess?.destroy()
            } catch (e: Exception) {
            }
            try {
                bufferedReader?.close()
            } catch (e: Exception) {
            }
        }
        return text

    }

    @Throws(Exception::class)
    private fun newHandler(): Handler {
        // If MainHandlerHolder has no handler, the null looper makes this constructor fail. Both
        // callers catch that.
        return Handler(MainHandlerHolder.handler?.looper)
    }

    // Returns min, avg and max as half the round-trip time; -32768 marks a missing value
    private fun parseLatencies(output: String?): Array<Double?>? {
        // Null means there was no output or no summary line. The regex takes the first three
        // slash-separated fields after "min/avg/max/mdev = ".
        if (output == null) {
            return null
        }
        val matcher: Matcher
        try {
            matcher = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/").matcher(output)
            if (!matcher.find()) {
                return null
            }
        } catch (e: Exception) {
            return null
        }
        val latencies = arrayOfNulls<Double>(3)
        var index = 0
        while (index < matcher.groupCount()) {
            try {
                // For example, "10.0/20.0/30.0/4.0" yields 5.0, 10.0 and 15.0. A field that parses
                // to zero is stored as -32768, the same as an unparsable one.
                var latency = java.lang.Double.parseDouble(matcher.group(index + 1)) / 2.0
                if (latency == 0.0) {
                    latency = -32768.0
                }
                latencies[index] = latency
            } catch (e: Exception) {
                latencies[index] = -32768.0
            }
            index++
        }
        return latencies
    }

    // Returns packets sent, packets lost and packet loss percentage
    private fun parsePacketCounts(output: String?): IntArray {
        var sent = -32768
        var lost = -32768
        var lossPercentage = -32768
        if (output != null) {
            try {
                // Parsing "5 packets transmitted, 4 received, 20% packet loss" gives sent 5, lost
                // 1 and percentage 20.
                val sentMatcher = Pattern.compile("(\\d+)\\spackets\\stransmitted").matcher(output)
                sent = if (sentMatcher.find()) Integer.parseInt(sentMatcher.group(1)) else -32768
            } catch (e: Exception) {
                // Only a failure in this first step discards everything. Later failures keep
                // whatever values were already set.
                return intArrayOf(-32768, -32768, -32768)
            }
            try {
                val receivedMatcher = Pattern.compile("(\\d+)\\sreceived").matcher(output)
                // A missing received count is taken as 0, so lost equals sent in that case.
                val received = if (receivedMatcher.find()) Integer.parseInt(receivedMatcher.group(1)) else 0
                val lossMatcher = Pattern.compile("([0-9]+)%\\spacket\\sloss").matcher(output)
                lossPercentage = if (lossMatcher.find()) Integer.parseInt(lossMatcher.group(1)) else -32768
                // Lost is derived only when at least one packet was sent. Otherwise it stays
                // -32768.
                if (sent > 0 && received >= 0) {
                    lost = sent - received
                }
            } catch (e: Exception) {
            }
        }
        return intArrayOf(sent, lost, lossPercentage)
    }

    /**
     * Returns the text inside the first pair of parentheses. For "PING h (a) 56(84) bytes of
     * data." that is "a"; null output or no match gives "-32768".
     */
    private fun parseHostAddress(output: String?): String? {
        if (output == null) {
            return "-32768"
        }
        return try {
            val matcher = Pattern.compile("[^(]*\\(([^)]*)\\)").matcher(output)
            if (matcher.find()) matcher.group(1) else "-32768"
        } catch (e: Exception) {
            "-32768"
        }
    }

    private fun parseBytesSent(output: String?, isIpv6: Boolean): Int {
        if (output == null) {
            return -32768
        }
        // For IPv4, "56(84) bytes of" yields 84, the number in parentheses. For IPv6, "56 data
        // bytes" yields 56, to which 48 is then added, giving 104.
        val regex = if (isIpv6) ".(\\d+)\\sdata\\sbytes" else "\\d+\\((\\d+)\\)\\sbytes\\sof"
        return try {
            val matcher = Pattern.compile(regex).matcher(output)
            if (matcher.find()) {
                var bytes = Integer.parseInt(matcher.group(1))
                if (isIpv6) {
                    bytes += 48
                }
                bytes
            } else {
                -32768
            }
        } catch (e: Exception) {
            -32768
        }
    }

    /**
     * Probes hops one TTL at a time from a network-dependent first hop up to
     * tracerouteMaxHopCount, under its own posted timeout. It writes a status into the bundle, and
     * on success also writes the hop list as JSON and the final TTL.
     */
    private fun runTraceroute(bundle: Bundle, destination: String?, hostAddress: String?, config: IcmpTestConfig) {
        // The address family is taken from the already resolved address. A failure writes
        // DNS_ERROR and returns before any probing; on API 28 the IPv4 path is always used.
        val isIpv6 = if (Build.VERSION.SDK_INT != 28) {
            try {
                InetAddress.getByName(hostAddress) is Inet6Address
            } catch (e: Exception) {
                bundle.putInt("ttqos_9", ErrorCode.DNS_ERROR.value)
                return
            }
        } else {
            false
        }
        val hops = ArrayList<TracerouteHop>()
        var ttl = 1
        var reachedTarget = false
        var hopOption: Boolean? = null
        var handler: Handler? = null
        try {
            // Wi-Fi and other networks each have their own first hop and hop option in the config.
            if (NetworkChecker.isOnWifi(AppContext.context)) {
                hopOption = config.tracerouteHopOptionOnWifi
                ttl = config.tracerouteFirstHopOnWifi
            } else {
                hopOption = config.tracerouteHopOption
                ttl = config.tracerouteFirstHop
            }
            // Cleared here so that a timeout left over from the ping run does not end the
            // traceroute at once.
            ThroughputMeter.timedOut = false
            handler = newHandler()
            handler.postDelayed(ThroughputMeter.timeoutTask, config.tracerouteTimeout)
        } catch (e: Exception) {
            // With handler null the probe loop is skipped, so the status normally falls through to
            // ERROR below.
            ttl = 1
            handler = null
        }
        if (handler != null) {
            var previousAddress = "-32768"
            try {
                while (true) {
                    // Checked before probing, so when the loop ends this way ttl is
                    // tracerouteMaxHopCount + 1, e.g. 31 for a maximum of 30.
                    if (ttl > config.tracerouteMaxHopCount) {
                        break
                    }
                    val hop = ThroughputMeter.probeHop(destination, isIpv6, config, ttl, hopOption)
                    // A null hop is skipped without being recorded, and ttl still advances.
                    if (hop != null) {
                        // The same address twice in a row means the previous hop was the last one
                        if (previousAddress != "-32768" && previousAddress == hop.address) {
                            // Steps ttl back so that it names the last distinct hop rather than
                            // the repeated one.
                            ttl--
                            reachedTarget = true
                            break
                        }
                        hops.add(hop)
                        previousAddress = hop.address
                        // The target counts as reached when the probe flags the hop as last or the
                        // hop address equals the resolved target address.
                        if (hop.isLastHop || hostAddress!! == previousAddress) {
                            reachedTarget = true
                            break
                        }
                    }
                    if (ThroughputMeter.timedOut) {
                        break
                    }
                    ttl++
                }
                try {
                    handler.removeCallbacks(ThroughputMeter.timeoutTask)
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
                reachedTarget = false
            }
        }
        // Timeout takes priority over every other outcome. TTL_EXCEEDED applies only when the
        // target was not reached and every allowed hop was tried.
        if (ThroughputMeter.timedOut) {
            bundle.putInt("ttqos_9", ErrorCode.TIMEOUT.value)
        } else if (!reachedTarget && ttl > config.tracerouteMaxHopCount) {
            bundle.putInt("ttqos_9", ErrorCode.TRACEROUTE_TTL_EXCEEDED.value)
        } else if (reachedTarget) {
            bundle.putInt("ttqos_9", ErrorCode.COMPLETED.value)
            // Each node records hop_number, ip_address and packet_count. A JSONException stops
            // adding nodes but keeps those already added.
            val nodes = JSONArray()
            try {
                for (hop in hops) {
                    val node = JSONObject()
                    node.put("hop_number", hop.hopNumber)
                    node.put("ip_address", hop.ipAddress())
                    node.put("packet_count", hop.packetCount)
                    nodes.put(node)
                }
            } catch (e: JSONException) {
            }
            bundle.putString("ttqos_8", nodes.toString())
            bundle.putInt("ttqos_7", ttl)
        } else {
            bundle.putInt("ttqos_9", ErrorCode.ERROR.value)
        }
    }



    /**
     * When the base class reports connectionChanged, both the ping and traceroute statuses become
     * CONNECTION_CHANGED while the measured values are kept as they are.
     */
    fun createResult(result: IcmpTestResult, events: String) = IcmpJobResult(
            jobId(), taskId, taskName, System.currentTimeMillis(), dataEndpoint, testName,

            testCount = result.testCount,
            testSize = result.testSize,
            testInterval = result.testInterval,
            testArguments = result.testArguments,
            testStatus = if (connectionChanged) ErrorCode.CONNECTION_CHANGED.value else result.testStatus,
            testServer = result.testServer,
            latencyMax = result.latencyMax,
            latencyMin = result.latencyMin,
            latencyAverage = result.latencyAverage,
            packetSent = result.packetSent,
            packetLost = result.packetLost,
            packetLostPercentage = result.packetLostPercentage,
            bytesSent = result.bytesSent,
            tracerouteStatus = if (connectionChanged) ErrorCode.CONNECTION_CHANGED.value else result.tracerouteStatus,
            tracerouteNodeInfo = result.tracerouteNodeInfo,
            event = events,
            tracerouteTtl = result.tracerouteTtl,
            tracerouteConfigPacketDelay = result.tracerouteConfigPacketDelay,
            tracerouteConfigPacketCount = result.tracerouteConfigPacketCount,
            tracerouteConfigMaxHopCount = result.tracerouteConfigMaxHopCount,
            tracerouteConfigMaxNodeTimeout = result.tracerouteConfigMaxNodeTimeout,
            tracerouteConfigIpMaskCount = result.tracerouteConfigIpMaskCount
    )

    /* Stores the result and releases the waiting test thread */
    override fun onTestComplete(result: IcmpTestResult) {
        "onTestComplete() called with: result = $result"
        icmpTestResult = result
        resultLatch.countDown()
    }

    /**
     * Only delegates to the base class; nothing here touches ThroughputMeter.pingProcess or the
     * posted timeout.
     */
    override fun stop(executionId: Long, taskName: String) {
        super.stop(executionId, taskName)
    }

    override fun onTestStarted(result: IcmpTestResult) {
        "onTestStarted() called with: result = $result"
    }





}
