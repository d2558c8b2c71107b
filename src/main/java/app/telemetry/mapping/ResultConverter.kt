/*
 * Turns one input into one output according to the kind fixed at construction. Kind 0 treats the
 * input as a ThroughputResultRecord and copies its fields into a new HashMap under
 * upload-throughput keys, some of them through MapFiller.putIfNotNull. Every other kind treats the
 * input as a ScheduleConfig and packs its delays, period, count and scheduleType into a new
 * TaskSchedule. Each call builds a fresh object.
 */
package app.telemetry.mapping

import app.config.ScheduleConfig
import app.convert2.ResultMapper
import app.diagnostics.MapFiller
import app.schedule.TaskSchedule
import results.ThroughputResultRecord
import java.util.HashMap

class ResultConverter(val kind: Int) : ResultMapper<Any, Any?> {
    /**
     * The input type is checked only by the casts below, so an input that does not match the kind
     * throws ClassCastException, for example a ScheduleConfig passed with kind 0.
     */
    override fun map(input: Any): Any? = when (kind) {
        0 -> {
            val record = input as ThroughputResultRecord
            val map = HashMap<String, Any?>()
            map["THROUGHPUT_UPLOAD_SPEED"] = record.uploadSpeed
            map["THROUGHPUT_UPLOAD_SPEED_TEST_BYTES_ONLY"] = record.uploadSpeedTestBytesOnly
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_TEST_SERVER", record.testServer)
            map["THROUGHPUT_UPLOAD_TEST_SERVER_TIMESTAMP"] = record.testServerTimestamp
            map["THROUGHPUT_UPLOAD_TEST_SIZE"] = record.testSize
            map["THROUGHPUT_UPLOAD_TEST_STATUS"] = record.testStatus
            map["THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME"] = record.dnsLookupTime
            map["THROUGHPUT_UPLOAD_TTFA"] = record.ttfa
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_AWS_DIAGNOSTIC", record.awsDiagnostics)
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_AWS_EDGE_LOCATION", record.awsEdgeLocation)
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_TIMES", record.times)
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_CUMULATIVE_BYTES", record.cumulativeBytes)
            MapFiller.putIfNotNull(map, "THROUGHPUT_UPLOAD_EVENTS", record.events)
            map
        }
        else -> {
            val config = input as ScheduleConfig
            // The scheduleType value is passed as the first TaskSchedule argument, under the name
            // edgeLocation.
            val edgeLocation = config.scheduleType
            // The literal zeros (time added, execution times, backoff delay) are fixed positional
            // arguments and are never read from the config. manualExecution and consentRequired
            // belong to the task, not its schedule (JobRequestFactory puts the first on the Task).
            TaskSchedule(
                edgeLocation, 0L,
                config.initialDelayInMillis,
                config.repeatPeriodInMillis,
                config.repeatCount,
                0,
                0,
                config.spacingDelayInMillis,
                0,
            )
        }
    }
}
