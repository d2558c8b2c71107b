/*
 * Gates a task on the location setting read from the tracker's settings repository. Mandatory
 * types require location to be enabled or disabled respectively. Optional types pass whatever the
 * setting is.
 */
package app.trigger2

import app.config2.Task
import app.device.LocationSettingsTracker
import app.trigger.TriggerBase

class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsTracker): TriggerBase(dataSource) {

    private val type: TriggerState = locationSettingsTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        // The when is exhaustive over the four types with no else, so a new enum value forces a
        // branch to be added here.
        return when (locationSettingsTriggerType) {
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> {
                dataSource.locationSettingsRepository.settings.isEnabled
            }
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> {
                !dataSource.locationSettingsRepository.settings.isEnabled
            }
            // Optional settings never block the task
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL, LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> true
        }
    }

    override fun getTrigger(): TriggerState = type
}
