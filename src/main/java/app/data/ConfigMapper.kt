package app.data

import app.mapper.ResultMapper
import app.result.TaskEntry
import app.task.TaskInput
import app.throughput.IcmpTestResult
import app.util.MapFiller

/**
 * mode selects the input type: 0 expects a TaskInput, and any other value expects an
 * IcmpTestResult; a wrong type throws ClassCastException.
 */
class ConfigMapper(val mode: Int) : ResultMapper {

    override fun map(input: Any?): Any? {
        when (mode) {
            // The second TaskEntry argument is always an empty string here.
            0 -> return (input as TaskInput).let { task ->
                TaskEntry(task.id, "", task.name, task.state, task.payload)
            }
            else -> {
                val model = input as IcmpTestResult
                // Keys are the names the ICMP result fields are stored under, so renaming one
                // means changing every reader of this map as well.
                val jobResultsMap = hashMapOf<String, Any?>()
                // Values are passed through MapFiller.putValue rather than put straight into the
                // map, so whatever that helper does with a null or empty value applies to every
                // field below.
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_COUNT", model.configPacketCount)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_SIZE", model.configPacketSize)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_DELAY", model.configPacketDelay)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_ARGUMENTS", model.configArguments)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_MAX_LATENCY", model.maxLatency)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_MIN_LATENCY", model.minLatency)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_AVG_LATENCY", model.avgLatency)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_SENT", model.packetsSent)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_LOST", model.packetsLost)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_LOST_PERCENTAGE", model.packetsLostPercentage)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_BYTES_SENT", model.bytesSent)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TEST_STATUS", model.testStatus)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TEST_SERVER", model.testServer)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS", model.tracerouteTestStatus)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO", model.tracerouteNodeInfo)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_TTL", model.tracerouteTtl)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_EVENTS", model.events)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_DELAY", model.tracerouteConfigPacketDelay)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_COUNT", model.tracerouteConfigPacketCount)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_HOP_COUNT", model.tracerouteConfigMaxHopCount)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", model.tracerouteConfigMaxNodeTimeout)
                MapFiller.putValue(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_IP_MASK_COUNT", model.tracerouteConfigIpMaskCount)
                // A new map is built on each call, so callers can change it without affecting
                // later results.
                return jobResultsMap
            }
        }
    }

}
