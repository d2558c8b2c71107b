/*
 * Serializes a ThroughputResultRecord into a JSONObject by taking the header object from
 * BaseResultMapper.map and adding upload fields under THROUGHPUT_UPLOAD_* keys. It rebuilds the
 * record by parsing that header with BaseResultMapper.parseHeader and reading each field back from
 * the same keys. The companion fromJson does the reading, so callers can parse without an
 * instance, and reverse only delegates to it. Six string fields go through putNullable on the way
 * out and optNullableString on the way in, while all others use put and typed get calls.
 */
package app.convert2

import org.json.JSONObject
import results.ThroughputResultRecord
import util.optNullableString
import util.putNullable

/**
 * Adds the upload-throughput fields to the shared header JSON and reads them back. Keys must match
 * exactly between map and reverse.
 */
class ThroughputUploadResult : BaseResultMapper<ThroughputResultRecord>() {

    override fun map(item: ThroughputResultRecord): JSONObject {
        // super.map supplies the object holding the header keys, and the apply block adds the
        // upload fields to that same object and returns it.
        return super.map(item).apply {
            put("THROUGHPUT_UPLOAD_SPEED", item.uploadSpeed)
            put(
                "THROUGHPUT_UPLOAD_SPEED_TEST_BYTES_ONLY",
                item.uploadSpeedTestBytesOnly
            )
            putNullable("THROUGHPUT_UPLOAD_TEST_SERVER", item.testServer)
            put(
                "THROUGHPUT_UPLOAD_TEST_SERVER_TIMESTAMP",
                item.testServerTimestamp
            )
            putNullable(
                "THROUGHPUT_UPLOAD_AWS_DIAGNOSTICS",
                item.awsDiagnostics
            )
            put("THROUGHPUT_UPLOAD_TEST_SIZE", item.testSize)
            put("THROUGHPUT_UPLOAD_TEST_STATUS", item.testStatus)
            put(
                "THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME",
                item.dnsLookupTime
            )
            put("THROUGHPUT_UPLOAD_TTFA", item.ttfa)
            putNullable(
                "THROUGHPUT_UPLOAD_AWS_EDGE_LOCATION",
                item.awsEdgeLocation
            )
            putNullable("THROUGHPUT_UPLOAD_TIMES", item.times)
            putNullable(
                "THROUGHPUT_UPLOAD_CUMULATIVE_BYTES",
                item.cumulativeBytes
            )
            putNullable(
                "THROUGHPUT_UPLOAD_EVENTS",
                item.events
            )
        }
    }

    override fun reverse(input: JSONObject): ThroughputResultRecord = fromJson(input)

    companion object {
        fun fromJson(jsonObject: JSONObject): ThroughputResultRecord {
            val base = BaseResultMapper.parseHeader(jsonObject)
            // getDouble, getLong and getInt throw JSONException when a key is missing or its value
            // cannot be read as a number, so a record lacking any of these keys fails to parse as
            // a whole rather than getting a default.
            val uploadSpeed = jsonObject.getDouble("THROUGHPUT_UPLOAD_SPEED")
            val uploadSpeedTestBytesOnly = jsonObject.getDouble(
                "THROUGHPUT_UPLOAD_SPEED_TEST_BYTES_ONLY"
            )
            val testServer = optNullableString("THROUGHPUT_UPLOAD_TEST_SERVER", jsonObject)
            val testServerTimestamp = jsonObject.getLong("THROUGHPUT_UPLOAD_TEST_SERVER_TIMESTAMP")
            // An integer read of a value stored as a fractional number truncates it, so a stored
            // 12.7 for the DNS lookup time comes back as 12.
            val dnsLookupTime = jsonObject.getInt("THROUGHPUT_UPLOAD_DNS_LOOKUP_TIME")
            val ttfa = jsonObject.getInt("THROUGHPUT_UPLOAD_TTFA")
            val testSize = jsonObject.getLong("THROUGHPUT_UPLOAD_TEST_SIZE")
            val testStatus = jsonObject.getInt("THROUGHPUT_UPLOAD_TEST_STATUS")
            val awsDiagnostics = optNullableString(
                "THROUGHPUT_UPLOAD_AWS_DIAGNOSTICS",
                jsonObject
            )
            val awsEdgeLocation = optNullableString(
                "THROUGHPUT_UPLOAD_AWS_EDGE_LOCATION",
                jsonObject
            )
            val times = optNullableString("THROUGHPUT_UPLOAD_TIMES", jsonObject)
            val cumulativeBytes = optNullableString(
                "THROUGHPUT_UPLOAD_CUMULATIVE_BYTES",
                jsonObject
            )
            val events = optNullableString(
                "THROUGHPUT_UPLOAD_EVENTS",
                jsonObject
            )
            // These arguments are positional, so they must follow the constructor's parameter
            // order. Swapping two values of the same type, such as dnsLookupTime and ttfa (both
            // Int) or testServerTimestamp and testSize (both Long), would still compile and
            // silently mix them.
            return ThroughputResultRecord(
                base.id,
                base.taskId,
                base.taskName,
                base.jobType,
                base.dataEndpoint,
                base.timeOfResult,
                uploadSpeed,
                uploadSpeedTestBytesOnly,
                testServer,
                testServerTimestamp,
                testSize,
                testStatus,
                dnsLookupTime,
                ttfa,
                awsDiagnostics,
                awsEdgeLocation,
                times,
                cumulativeBytes,
                events
            )
        }
    }
}
