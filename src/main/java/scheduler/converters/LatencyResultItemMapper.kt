package scheduler.converters

import app.latency.LatencyItem
import latency.LatencyResult

/**
 * Turns one server's latency measurements into the [LatencyItem] other jobs of the task read: the
 * server and its median latency; null when the server never answered.
 */
class LatencyResultItemMapper {
    /**
     * A server with no median yields null, so callers must drop null items.
     */
    fun map(item: LatencyResult.Item): LatencyItem? = item.median()?.let { LatencyItem(item.serverUrl, it) }
}
