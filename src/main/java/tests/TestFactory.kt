package tests

import app.config.SpeedTestConfig
import latency.LatencyTest
import net.alletec.ThreadTrafficTagger
import threading.Tracker

/**
 * What the measurement jobs build their tests with: the tagger that marks a test thread's traffic
 * and the factory of the threads that sample a test while it runs; it makes the latency test.
 */
class TestFactory(
    val threadTagger: ThreadTrafficTagger,
    val tracker: Tracker,
) {
    fun createLatencyTest(config: SpeedTestConfig): LatencyTest = LatencyTest(config)
}
