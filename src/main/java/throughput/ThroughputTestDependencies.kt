package throughput

import app.config.ThroughputTestConfig
import threading.Tracker
import net.alletec.ThreadTrafficTagger

class ThroughputTestDependencies internal constructor(
  val throughputTestConfig: ThroughputTestConfig,
  val trafficStatTagger: ThreadTrafficTagger,
  val handlerThreadFactory: Tracker
) {

  /**
   * Reading this before a test is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var activeTest: ThroughputTestListener
}
