/*
 * Adds a throughput download measurement to the header JSON from BaseResultMapper.map and rebuilds
 * a ThroughputSummary from it. Non-null numbers are written with put and read with getDouble,
 * getInt or getLong, which throw when a key is absent. Nullable strings use the putNullable and
 * optNullableString pair.
 */
package app.convert2

import org.json.JSONObject
import results.ThroughputSummary
import util.optNullableString
import util.putNullable

/**
 * Maps ThroughputSummary to and from JSON using uppercase THROUGHPUT_DOWNLOAD_ keys. Each key must
 * match exactly between map and reverse.
 */
class ThroughputDownloadResultMapper : BaseResultMapper<ThroughputSummary>() {

    override fun map(input: ThroughputSummary): JSONObject {
        // The base header is written first, and parseHeader in reverse reads those same entries
        // back.
        val json = super.map(input)

        // Both speeds are read back with getDouble.
        json.put("THROUGHPUT_DOWNLOAD_SPEED", input.downloadSpeed)
        json.put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", input.downloadSpeedTestBytesOnly)

        // Nullable strings go through putNullable and are read back with optNullableString,
        // so null stays null across a round trip. Keep both sides paired when adding a field.
        json.putNullable("THROUGHPUT_DOWNLOAD_TEST_SERVER",
            input.testServer
        )

        json.putNullable("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC",
            input.awsDiagnostic
        )

        // Keys are written in a different order from the one reverse reads them in. That is
        // harmless because a JSONObject looks values up by key.
        json.put("THROUGHPUT_DOWNLOAD_TEST_SIZE", input.testSize)
        json.put("THROUGHPUT_DOWNLOAD_TEST_STATUS", input.testStatus)
        // The three timing values and testStatus are read back with getInt, and testSize with
        // getLong.
        json.put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", input.dnsLookupTime)
        json.put("THROUGHPUT_DOWNLOAD_TTFA", input.ttfa)
        json.put("THROUGHPUT_DOWNLOAD_TTFB", input.ttfb)

        json.putNullable("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION",
            input.awsEdgeLocation
        )

        json.putNullable("THROUGHPUT_DOWNLOAD_AWS_X_CACHE",
            input.awsXCache
        )

        // The times, cumulative bytes and events are each stored as one nullable string and read
        // back unchanged.
        json.putNullable("THROUGHPUT_DOWNLOAD_TIMES", input.times)
        json.putNullable("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", input.cumulativeBytes)
        json.putNullable("THROUGHPUT_DOWNLOAD_EVENTS", input.events)

        return json
    }

    override fun reverse(
        jsonObject: JSONObject
    ): ThroughputSummary {
        val base = parseHeader(jsonObject)
        // Inside with, the bare get calls resolve on jsonObject, and this passed to
        // optNullableString is that same object.
        return with(jsonObject) {
            // Named arguments let the fields appear in any order here without depending on the
            // constructor's parameter order.
            ThroughputSummary(
                dataEndpoint = base.dataEndpoint,
                id = base.id,
                taskName = base.taskName,
                timeOfResult = base.timeOfResult,
                taskId = base.taskId,
                jobType = base.jobType,
                downloadSpeed = getDouble("THROUGHPUT_DOWNLOAD_SPEED"),
                downloadSpeedTestBytesOnly = getDouble("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY"),
                testServer = optNullableString("THROUGHPUT_DOWNLOAD_TEST_SERVER", this),
                awsDiagnostic = optNullableString("THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", this),
                dnsLookupTime = getInt("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME"),
                ttfa = getInt("THROUGHPUT_DOWNLOAD_TTFA"),
                ttfb = getInt("THROUGHPUT_DOWNLOAD_TTFB"),
                testSize = getLong("THROUGHPUT_DOWNLOAD_TEST_SIZE"),
                testStatus = getInt("THROUGHPUT_DOWNLOAD_TEST_STATUS"),
                awsEdgeLocation = optNullableString("THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", this),
                awsXCache = optNullableString("THROUGHPUT_DOWNLOAD_AWS_X_CACHE", this),
                times = optNullableString("THROUGHPUT_DOWNLOAD_TIMES", this),
                cumulativeBytes = optNullableString("THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", this),
                events = optNullableString("THROUGHPUT_DOWNLOAD_EVENTS", this)
            )
        }
    }
}
