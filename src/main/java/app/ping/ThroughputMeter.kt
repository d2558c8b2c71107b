/*
 * Runs one traceroute step as a ping with a limited TTL and keeps the running process in
 * pingProcess so that timeoutTask, run from elsewhere, can destroy it. The flags and the process
 * are volatile so that a task on another thread and the thread reading the output see each other's
 * writes.
 */
package app.ping

import app.config.IcmpTestConfig
import java.util.Locale
import java.util.regex.Pattern

/**
 * State of the running ICMP test: the ping process, whether it [finished] or [timedOut] (set by
 * [timeoutTask]); and [probeHop], one traceroute step as a ping with a limited TTL.
 */
object ThroughputMeter {
    private val TTL_EXCEEDED = Pattern.compile("From (\\S+?):?\\s.*(?i:time to live exceeded|time exceeded: hop limit)")
    private val REPLY = Pattern.compile("bytes from (\\S+?):?(?:\\s|$)")

    @Volatile
    var finished = false
    @Volatile
    var timedOut = false
    @Volatile
    var pingProcess: Process? = null

    /** Ends the running ping when its time is up. */
    val timeoutTask = Runnable {
        // Only the first run acts. finished is set before the process is destroyed, so a later run
        // finds it set and does nothing.
        if (!finished) {
            timedOut = true
            finished = true
            pingProcess?.destroy()
        }
    }

    /**
     * Sends the traceroute's probes to [destination] with TTL [ttl]: the hop is the address that
     * answered "time to live exceeded", or the destination itself (the last hop); null when none did.
     */
    fun probeHop(destination: String?, ipv6: Boolean, config: IcmpTestConfig, ttl: Int, hopOption: Boolean?): TracerouteHop? {
        // Rounds the node timeout up to whole seconds for -W, with a minimum of one. For example,
        // 1500 ms gives (1500 + 999) / 1000 = 2, and 0 gives 0, which is raised to 1.
        val waitSeconds = maxOf(1, (config.tracerouteMaxNodeTimeout + 999) / 1000)
        val command = String.format(Locale.ENGLISH, "/system/bin/ping%s -c %d -t %d -W %d %s",
            if (ipv6) "6" else "", config.traceroutePacketCount, ttl, waitSeconds, destination)
        val process = Runtime.getRuntime().exec(command)
        pingProcess = process
        var address: String? = null
        var lastHop = false
        var answers = 0
        // Every matching line counts as an answer and overwrites address, so with several probes
        // the hop is the last address that answered. One echo reply anywhere marks it as the last
        // hop.
        process.inputStream.bufferedReader().useLines { lines ->
            for (line in lines) {
                val exceeded = TTL_EXCEEDED.matcher(line)
                val reply = REPLY.matcher(line)
                if (exceeded.find()) {
                    address = exceeded.group(1)
                    answers++
                } else if (reply.find()) {
                    address = reply.group(1)
                    lastHop = true
                    answers++
                }
            }
        }
        process.waitFor()
        return address?.let { TracerouteHop(ttl, it, lastHop, answers) }
    }
}
