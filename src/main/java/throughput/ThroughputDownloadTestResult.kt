/*
 * Immutable value holding the outcome of one throughput download test, with a default for every
 * field so callers pass only what they have.
 */
package throughput

/**
 * Speeds default to 0.0, while size, status and timing fields default to -1. Strings and sample
 * lists default to null. Being a data class, it gets equals, hashCode, toString and copy.
 */
data class ThroughputDownloadTestResult(val throughputSpeed: Double = 0.0,
                                        val throughputAverage: Double = 0.0,
                                        val testServer: String? = null,
                                        val testSize: Long = -1,
                                        val throughputStatus: Int = -1,
                                        val dnsLookupTime: Int = -1,
                                        val ttfa: Int = -1,
                                        val ttfb: Int = -1,
                                        val diagnosticAws: String? = null,
                                        val awsEdgeLocationDownload: String? = null,
                                        val awsXCacheDownload: String? = null,
                                        val samplingTimes: List<Long>? = null,
                                        val samplingCumulativeBytes: List<Long>? = null)
