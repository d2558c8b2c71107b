/*
 * Holds the inputs a server response test needs, plus a listener assigned after construction.
 */
package throughput

import app.config.ServerResponseTestConfig
import net.alletec.ThreadTrafficTagger
import task.stats.LocationRepository
import java.util.concurrent.ThreadFactory

class ServerResponseTestDependencies internal constructor(
  val config: ServerResponseTestConfig,
  val locationRepository: LocationRepository,
  val trafficStatTagger: ThreadTrafficTagger,
  val threadFactory: ThreadFactory
) {

  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var listener: ThroughputListener2
}
