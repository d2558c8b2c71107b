/*
 * Configures one upload throughput test: target URL, HTTP method, timing, size, and a probability
 * weight from ProbabilityWeighted.
 */
package app.config

import app.measurement.TestSize

data class ThroughputUploadTestConfig(
    val uploadUrl: String,
    val uploadHttpMethod: String,
    val uploadTimeoutMs: Long,
    val uploadUrlSuffixRange: Int,
    val uploadMonitorCollectionRateMs: Long,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilityWeighted
