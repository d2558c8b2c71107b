package latency

import org.json.JSONArray
import org.json.JSONObject

/**
 * Latencies measured to each server of a latency test, with the connection type at the test's
 * start and end.
 */
class LatencyResult(
    val items: ArrayList<Item>,
    val networkTypeAtStart: Int,
    val networkTypeAtEnd: Int,
) {
    /** The round trips to one server in ms; a lost request counts in [lost]. */
    class Item(val serverUrl: String) {
        /**
         * Written and read under the lock on LatencyResult.items.
         */
        val latencies = ArrayList<Long>()
        var lost = 0

        /**
         * This is the upper median: sorted [10, 20, 30, 40] gives 30. It is null when no request
         * succeeded.
         */
        fun median(): Long? = latencies.sorted().let { if (it.isEmpty()) null else it[it.size / 2] }
    }

    /** The lowest median latency over the servers, null when no server answered. */
    fun minMedianLatency(): Long? = synchronized(items) { items.mapNotNull { it.median() }.minOrNull() }

    /** Per server: url, latencies and lost count, as JSON text. */
    val details: String
        get() = synchronized(items) {
            // Built under the lock so a running test cannot change the lists while they are
            // serialised.
            JSONArray(items.map {
                JSONObject().put("server", it.serverUrl).put("latencies", JSONArray(it.latencies)).put("lost", it.lost)
            }).toString()
        }
}
