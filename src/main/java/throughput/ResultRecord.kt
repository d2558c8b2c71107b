package throughput

/**
 * What one throughput run measured, filled in step by step as the run goes on.
 */
class ResultRecord(var status: Int, downloadBytes: Long, val uploadBytes: Long) {
    var host: String = ""
    var ip: String = ""
    var monitorRateMs: Long = 0
    /**
     * -1 means not measured, so a real 0 ms can be told apart.
     */
    var dnsLookupTime: Int = -1
    var ttfa: Int = -1
    var ttfb: Int = -1
    var speed: Double = 0.0
    var throughputAverage: Double = 0.0
    /**
     * Starts as the planned download size; ThroughputMeter.record replaces it once bytes were
     * read.
     */
    var testSize: Long = downloadBytes
    var diagnosticAws: String? = null
    var awsEdgeLocation: String? = null
    var awsXCache: String? = null
    var samplingTimes: List<Long>? = null
    var samplingBytes: List<Long>? = null

    /** Splits the monitor's (elapsed ms, cumulative bytes) samples into the two parallel lists. */
    fun addSamples(samples: List<Pair<Long, Long>>) {
        samplingTimes = samples.map { it.first }
        samplingBytes = samples.map { it.second }
    }
}
