package tests

import net.alletec.ThreadTrafficTagger
import threading.Tracker

/**
 * What the measurement jobs build their tests with: the tagger that marks a test thread's traffic
 * and the factory of the threads that sample a test while it runs.
 */
class TestFactory(
    val threadTagger: ThreadTrafficTagger,
    val tracker: Tracker,
)
