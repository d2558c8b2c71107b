/*
 * Sets traceroute targets, the hop limit, the repeat count and the response wait bounds.
 */
package app.config

data class TracerouteConfig(
    val endpoints: MutableList<String>,
    val maxHops: Int,
    val sendRequestNumberTimes: Int,
    val minWaitResponseMs: Long,
    val maxWaitResponseMs: Long
)
