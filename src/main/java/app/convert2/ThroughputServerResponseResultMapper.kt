/*
 * Writes a TestResult's latency, jitter, packet counts, test configuration and raw timing strings
 * as JSON under throughput_server_response_ keys, added after the header that BaseResultMapper.map
 * builds. reverse rebuilds the header with parseHeader and reads every other field back by the
 * same key. A required key missing from the JSON makes reverse throw.
 */
package app.convert2

import org.json.JSONObject
import results.TestResult
import util.optNullableString
import util.putNullable

/**
 * Maps TestResult to and from JSON using lowercase throughput_server_response_ keys. JSON keys are
 * case-sensitive, so these differ from the download mapper's uppercase keys. Each string must
 * match exactly between map and reverse.
 */
class ThroughputServerResponseResultMapper : BaseResultMapper<TestResult>() {

    override fun map(input: TestResult): JSONObject {
        // The header comes from the base class. Only parseHeader reads it back, so the keys below
        // must not reuse the header's names.
        val json = super.map(input)

        // The min, max and average latency and jitter are written as numbers and read back with
        // getDouble.
        json.put("throughput_server_response_min_latency", input.minLatency)
        json.put("throughput_server_response_max_latency", input.maxLatency)
        json.put("throughput_server_response_avg_latency", input.avgLatency)
        json.put("throughput_server_response_min_jitter", input.minJitter)
        json.put("throughput_server_response_max_jitter", input.maxJitter)
        json.put("throughput_server_response_avg_jitter", input.avgJitter)
        // Packet counts are read back with getInt, while the two percentages below are read back
        // with getDouble.
        json.put("throughput_server_response_packets_sent", input.packetsSent)
        json.put("throughput_server_response_packets_discarded", input.packetsDiscarded)
        json.put("throughput_server_response_packets_discard_percentage", input.packetsDiscardPercentage)
        json.put("throughput_server_response_packets_lost", input.packetsLost)
        json.put("throughput_server_response_packets_lost_percentage", input.packetsLostPercentage)

        // A null testServer is written through putNullable so that optNullableString returns
        // null on read.
        json.putNullable("throughput_server_response_test_server", input.testServer)

        // The three configuration values, testStatus and dnsLookupTime are all read back with
        // getInt. A missing key in any of them makes reverse throw.
        json.put("throughput_server_response_config_number_of_packets", input.configNumberOfPackets)
        json.put("throughput_server_response_config_packet_size", input.configPacketSize)
        json.put("throughput_server_response_config_packet_delay", input.configPacketDelay)
        json.put("throughput_server_response_test_status", input.testStatus)
        json.put("throughput_server_response_dns_lookup_time", input.dnsLookupTime)

        // The sent times, received times, received packets and events are nullable strings kept as
        // single values. They are read back with optNullableString, so a null written here comes
        // back as null.
        json.putNullable("throughput_server_response_sent_times", input.sentTimes)
        json.putNullable("throughput_server_response_received_times", input.receivedTimes)
        json.putNullable("throughput_server_response_received_packets", input.receivedPackets)
        json.putNullable("throughput_server_response_events", input.events)

        return json
    }

    override fun reverse(
        jsonObject: JSONObject
    ): TestResult {
        // parseHeader supplies dataEndpoint, id, taskName, timeOfResult, taskId and jobType, so
        // none of these are read directly below.
        val base = parseHeader(jsonObject)
        // run makes jsonObject the receiver, so the bare getDouble and getInt calls read from it
        // and this is passed to optNullableString.
        return jsonObject.run {
            // Every required key is read as it is passed to the constructor. A missing or
            // non-numeric value therefore throws before any TestResult exists, and no partly
            // filled object is returned.
            TestResult(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                taskName = base.taskName,
                timeOfResult = base.timeOfResult,
                taskId = base.taskId,
                jobType = base.jobType,
                minLatency = getDouble("throughput_server_response_min_latency"),
                maxLatency = getDouble("throughput_server_response_max_latency"),
                avgLatency = getDouble("throughput_server_response_avg_latency"),
                minJitter = getDouble("throughput_server_response_min_jitter"),
                maxJitter = getDouble("throughput_server_response_max_jitter"),
                avgJitter = getDouble("throughput_server_response_avg_jitter"),
                packetsSent = getInt("throughput_server_response_packets_sent"),
                packetsDiscarded = getInt("throughput_server_response_packets_discarded"),
                packetsDiscardPercentage = getDouble("throughput_server_response_packets_discard_percentage"),
                packetsLost = getInt("throughput_server_response_packets_lost"),
                packetsLostPercentage = getDouble("throughput_server_response_packets_lost_percentage"),
                testServer = optNullableString("throughput_server_response_test_server", this),
                configNumberOfPackets = getInt("throughput_server_response_config_number_of_packets"),
                configPacketSize = getInt("throughput_server_response_config_packet_size"),
                configPacketDelay = getInt("throughput_server_response_config_packet_delay"),
                testStatus = getInt("throughput_server_response_test_status"),
                dnsLookupTime = getInt("throughput_server_response_dns_lookup_time"),
                sentTimes = optNullableString("throughput_server_response_sent_times", this),
                receivedTimes = optNullableString("throughput_server_response_received_times", this),
                receivedPackets = optNullableString("throughput_server_response_received_packets", this),
                events = optNullableString("throughput_server_response_events", this)
            )
        }
    }
}
