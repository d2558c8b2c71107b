/*
 * Base for location triggers, giving each one the shared location repository and a per-task
 * isTriggered check.
 */
package app.device

import app.trigger2.BaseTrigger
import app.config2.Task
import task.stats.LocationRepository

abstract class LocationTracker(val locationRepository: LocationRepository) :
    BaseTrigger() {
    abstract fun isTriggered(task: Task): Boolean
}
