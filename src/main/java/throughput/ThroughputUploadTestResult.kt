/*
 * Immutable value holding the outcome of one throughput upload test, with a default for every
 * field.
 */
package throughput

/**
 * Speeds default to 0.0, and timestamp, size, status and timing fields default to -1. Strings and
 * sample lists default to null. The fields differ from the download result, so the two classes are
 * not interchangeable.
 */
data class ThroughputUploadTestResult(val speed: Double = 0.0,
                                      val throughputAverage: Double = 0.0,
                                      val testServer: String? = null,
                                      val testServerTimestamp: Long = -1,
                                      val testSize: Long = -1,
                                      val testStatus: Int = -1,
                                      val dnsLookupTime: Int = -1,
                                      val ttfa: Int = -1,
                                      val awsDiagnostic: String? = null,
                                      val awsEdgeLocation: String? = null,
                                      val samplingTimes: List<Long>? = null,
                                      val samplingCumulativeBytes: List<Long>? = null)
