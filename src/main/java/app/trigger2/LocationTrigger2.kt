/*
 * Maps the tracker's per-task isTriggered result onto the trigger type: LOCATION_HAS_IMPROVED
 * passes when it is true and LOCATION_EXPIRED when it is false, so for the same result exactly one
 * of them fires.
 */
package app.trigger2

import app.config2.Task
import app.device.LocationTracker
import app.trigger.TriggerBase

class LocationTrigger2(private val locationTriggerType: LocationTriggerType,  private val dataSource: LocationTracker): TriggerBase(dataSource) {

    private val type: TriggerState = locationTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return when(locationTriggerType){
            LocationTriggerType.LOCATION_HAS_IMPROVED -> dataSource.isTriggered(task)
            LocationTriggerType.LOCATION_EXPIRED -> !dataSource.isTriggered(task)
        }
    }

    override fun getTrigger(): TriggerState = type
}
