/*
 * Converts one of two input kinds, chosen by the mode given at construction. Mode 0 turns a
 * TaskInput into a TaskEntry. Every other mode turns an IcmpJobResult into a flat map from fixed
 * string keys to the result's configuration, latency, packet, status and traceroute values. The
 * mapper holds no state besides the mode, so one instance always applies the same conversion.
 */
package app.data

import app.convert2.ResultMapper
import app.result.TaskEntry
import app.task.TaskInput
import app.results.IcmpJobResult
import app.diagnostics.MapFiller

/**
 * mode is fixed for the instance's lifetime, and any value other than 0 selects the ICMP map; for
 * example, 1, 2 and -1 all take the else branch.
 */
class ConfigMapper(val mode: Int) : ResultMapper<Any?, Any?> {

    /**
     * The input is cast without a check, so a value that doesn't match the mode (such as an
     * IcmpJobResult with mode 0) throws ClassCastException. A null input also fails, because
     * neither target type is nullable.
     */
    override fun map(input: Any?): Any? {
        when (mode) {
            // Copies id, name, state and payload across in that order and fills the second
            // TaskEntry argument with a fixed empty string rather than any field of the task.
            0 -> return (input as TaskInput).let { task ->
                TaskEntry(task.id, "", task.name, task.state, task.payload)
            }
            else -> {
                val model = input as IcmpJobResult
                // A HashMap keeps no insertion order, so consumers must look values up by key
                // rather than rely on the order in which the fields are added below.
                val jobResultsMap = hashMapOf<String, Any?>()
                // Values are passed through MapFiller.putIfNotNull rather than put straight into the
                // map, so whatever that helper does with a null or empty value applies to every
                // field below.
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_COUNT", model.testCount)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_SIZE", model.testSize)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_PACKET_DELAY", model.testInterval)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_CONFIG_ARGUMENTS", model.testArguments)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_MAX_LATENCY", model.latencyMax)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_MIN_LATENCY", model.latencyMin)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_AVG_LATENCY", model.latencyAverage)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_SENT", model.packetSent)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_LOST", model.packetLost)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_PACKETS_LOST_PERCENTAGE", model.packetLostPercentage)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_BYTES_SENT", model.bytesSent)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TEST_STATUS", model.testStatus)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TEST_SERVER", model.testServer)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_TEST_STATUS", model.tracerouteStatus)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_NODE_INFO", model.tracerouteNodeInfo)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_TTL", model.tracerouteTtl)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_EVENTS", model.event)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_DELAY", model.tracerouteConfigPacketDelay)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_PACKET_COUNT", model.tracerouteConfigPacketCount)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_HOP_COUNT", model.tracerouteConfigMaxHopCount)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_MAX_NODE_TIMEOUT", model.tracerouteConfigMaxNodeTimeout)
                MapFiller.putIfNotNull(jobResultsMap, "THROUGHPUT_ICMP_TRACEROUTE_CONFIG_IP_MASK_COUNT", model.tracerouteConfigIpMaskCount)
                // Returned as Any? to fit the mapper's generic signature, so callers using a
                // non-zero mode receive a HashMap<String, Any?>.
                return jobResultsMap
            }
        }
    }

}
