/*
 * Groups a throughput test's config, thread tagger and tracker, plus a listener.
 */
package throughput

import app.config.ThroughputTestConfig
import threading.Tracker
import net.alletec.ThreadTrafficTagger

class ThroughputTestDependencies internal constructor(
  val config: ThroughputTestConfig,
  val threadTagger: ThreadTrafficTagger,
  val tracker: Tracker
) {

  /**
   * Must be assigned before any read, or Kotlin throws.
   */
  lateinit var listener: ThroughputListener
}
