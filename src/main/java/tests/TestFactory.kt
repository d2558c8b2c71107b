package tests

import android.os.Looper
import app.config.SpeedTestConfig
import latency.LatencyTest
import net.alletec.ThreadTrafficTagger
import threading.Tracker

/**
 * What the measurement jobs build their tests with: the tagger that marks a test thread's traffic
 * the factory of the threads that sample a test while it runs and the looper the ICMP test times
 * out on; it makes the latency test.
 */
class TestFactory(
    val threadTagger: ThreadTrafficTagger,
    val tracker: Tracker,
    val looperProvider: () -> Looper = { Looper.getMainLooper() },
) {
    // Each call builds a new latency test from the given config alone.
    fun createLatencyTest(config: SpeedTestConfig): LatencyTest = LatencyTest(config)
}
