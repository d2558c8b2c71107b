/*
 * Converts an ICMP job result to a JSON object and back. map starts from the base mapper's JSON
 * and adds the ping and traceroute settings and measurements under fixed keys. reverse rebuilds
 * the result from parseHeader's header fields plus those same keys. Both directions must use
 * identical key strings, since a key spelled differently on one side reads as absent on the other.
 */
package app.convert2

import app.results.IcmpJobResult
import org.json.JSONObject
import util.optInteger
import util.optNullableDouble
import util.optNullableString
import util.putNullable

/**
 * Maps the ICMP job's result to and from JSON under the THROUGHPUT_ICMP_ keys; unmeasured values
 * are left out and read back as null.
 */
class IcmpJobResultMapper : BaseResultMapper<IcmpJobResult>() {

    /**
     * The base mapper's JSON comes first, so the header keys parseHeader reads sit in the same
     * object as the ICMP keys.
     */
    override fun map(input: IcmpJobResult): JSONObject = super.map(input).apply {
        // The first four keys record the settings the ping ran with, so each result carries its
        // own test setup; testInterval is kept under the PACKET_DELAY key and read back from
        // there.
        putNullable("THROUGHPUT_ICMP_CONFIG_PACKET_COUNT", input.testCount)
        putNullable("THROUGHPUT_ICMP_CONFIG_PACKET_SIZE", input.testSize)
        putNullable("THROUGHPUT_ICMP_CONFIG_PACKET_DELAY", input.testInterval)
        putNullable("THROUGHPUT_ICMP_CONFIG_ARGUMENTS", input.testArguments)
        // reverse reads latencies and the loss percentage with optNullableDouble and counts with
        // optInteger, so these values must be stored as numbers.
        putNullable("THROUGHPUT_ICMP_MAX_LATENCY", input.latencyMax)
        putNullable("THROUGHPUT_ICMP_MIN_LATENCY", input.latencyMin)
        putNullable("THROUGHPUT_ICMP_AVG_LATENCY", input.latencyAverage)
        putNullable("THROUGHPUT_ICMP_PACKETS_SENT", input.packetSent)
        putNullable("THROUGHPUT_ICMP_PACKETS_LOST", input.packetLost)
        putNullable("THROUGHPUT_ICMP_PACKETS_LOST_PERCENTAGE", input.packetLostPercentage)
        putNullable("THROUGHPUT_ICMP_BYTES_SENT", input.bytesSent)
        // Only the status uses plain put and is always written. reverse reads it with getInt,
        // which throws a JSONException when the key is missing, so no result can be rebuilt
        // without it.
        put("THROUGHPUT_ICMP_TEST_STATUS", input.testStatus)
        putNullable("THROUGHPUT_ICMP_TEST_SERVER", input.testServer)
        // The traceroute status, node info and TTL follow the ping values; the TRACEROUTE_CONFIG
        // keys below hold the settings the traceroute ran with.
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS", input.tracerouteStatus)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO", input.tracerouteNodeInfo)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_TTL", input.tracerouteTtl)
        putNullable("THROUGHPUT_ICMP_EVENTS", input.event)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_DELAY", input.tracerouteConfigPacketDelay)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_COUNT", input.tracerouteConfigPacketCount)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_HOP_COUNT", input.tracerouteConfigMaxHopCount)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", input.tracerouteConfigMaxNodeTimeout)
        putNullable("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_IP_MASK_COUNT", input.tracerouteConfigIpMaskCount)
    }

    /**
     * The arguments here are in a different order from map's keys, which does no harm because a
     * JSONObject is read by key.
     */
    override fun reverse(input: JSONObject): IcmpJobResult {
        val header = parseHeader(input)
        return IcmpJobResult(
            id = header.id,
            taskId = header.taskId,
            taskName = header.taskName,
            timeOfResult = header.timeOfResult,
            dataEndpoint = header.dataEndpoint,
            jobType = header.jobType,
            testCount = optInteger("THROUGHPUT_ICMP_CONFIG_PACKET_COUNT", input),
            testSize = optInteger("THROUGHPUT_ICMP_CONFIG_PACKET_SIZE", input),
            testInterval = optInteger("THROUGHPUT_ICMP_CONFIG_PACKET_DELAY", input),
            testArguments = optNullableString("THROUGHPUT_ICMP_CONFIG_ARGUMENTS", input),
            testStatus = input.getInt("THROUGHPUT_ICMP_TEST_STATUS"),
            testServer = optNullableString("THROUGHPUT_ICMP_TEST_SERVER", input),
            latencyMax = optNullableDouble("THROUGHPUT_ICMP_MAX_LATENCY", input),
            latencyMin = optNullableDouble("THROUGHPUT_ICMP_MIN_LATENCY", input),
            latencyAverage = optNullableDouble("THROUGHPUT_ICMP_AVG_LATENCY", input),
            packetSent = optInteger("THROUGHPUT_ICMP_PACKETS_SENT", input),
            packetLost = optInteger("THROUGHPUT_ICMP_PACKETS_LOST", input),
            packetLostPercentage = optNullableDouble("THROUGHPUT_ICMP_PACKETS_LOST_PERCENTAGE", input),
            bytesSent = optInteger("THROUGHPUT_ICMP_BYTES_SENT", input),
            tracerouteStatus = optInteger("THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS", input),
            tracerouteNodeInfo = optNullableString("THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO", input),
            event = optNullableString("THROUGHPUT_ICMP_EVENTS", input),
            tracerouteTtl = optInteger("THROUGHPUT_ICMP_TRACEROUTE_TTL", input),
            tracerouteConfigPacketDelay = optInteger("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_DELAY", input),
            tracerouteConfigPacketCount = optInteger("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_COUNT", input),
            tracerouteConfigMaxHopCount = optInteger("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_HOP_COUNT", input),
            tracerouteConfigMaxNodeTimeout = optInteger("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", input),
            tracerouteConfigIpMaskCount = optInteger("THROUGHPUT_ICMP_TRACEROUTE_CONFIG_IP_MASK_COUNT", input),
        )
    }
}
