/*
 * Immutable value holding the latency, jitter, packet counts and settings of one server response
 * test, with a default for every field.
 */
package throughput

/**
 * Unlike the download and upload results, every numeric default here is 0 or 0.0, not -1. The two
 * percent fields are stored as given and not computed from the packet counts. The sent times,
 * received times and received packets are single nullable strings rather than lists. Copies with
 * changed fields come from the generated copy.
 */
data class ThroughputServerResponseTestResult(val minLatency: Double = 0.0,
                                              val maxLatency: Double = 0.0,
                                              val avgLatency: Double = 0.0,
                                              val minJitter: Double = 0.0,
                                              val maxJitter: Double = 0.0,
                                              val avgJitter: Double = 0.0,
                                              val packetsSent: Int = 0,
                                              val packetsDiscarded: Int = 0,
                                              val packetsDiscardPercent: Double = 0.0,
                                              val packetsLost: Int = 0,
                                              val packetsLostPercent: Double = 0.0,
                                              val testServer: String? = null,
                                              val numberOfPackets: Int = 0,
                                              val packetSize: Int = 0,
                                              val packetDelay: Int = 0,
                                              val testStatus: Int = 0,
                                              val dnsLookupTime: Int = 0,
                                              val sentTimes: String? = null,
                                              val receivedTimes: String? = null,
                                              val receivedPackets: String? = null)
