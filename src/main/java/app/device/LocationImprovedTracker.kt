/*
 * A location-improved trigger that follows the repository's improved-location events while a
 * callback is set. It treats a task as triggered when the device has moved far enough from the
 * task's last location. The DeviceLocation.isWithin extension defined here performs that distance
 * check.
 */
package app.device

import app.location.LocationProviderSource
import android.location.Location
import app.config.DeviceLocation
import app.config2.Task
import app.trigger.TriggerDataSource
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.LocationRepository

class LocationImprovedTracker(
    locationRepository: LocationRepository,
    val locationValidator: LocationProviderSource
) : LocationTracker(locationRepository), LocationRepository.LocationImprovedListener {

    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            // Checking isImprovedRegistered first keeps repeated assignments from adding or
            // removing the listener twice.
            if (value == null) {
                if (locationRepository.isImprovedRegistered(this)) {
                    locationRepository.removeListener(this)
                }
            } else {
                if (!locationRepository.isImprovedRegistered(this)) {
                    locationRepository.addListener(this)
                }
            }
        }
    override var triggerType = LocationTrigger.LOCATION_HAS_IMPROVED_TRIGGER

    override fun isTriggered(task: Task): Boolean {
        val deviceLocation = locationRepository.lastLocation()
        return deviceLocation.isWithin(task.lastLocation, locationValidator)
    }

    override fun onLocationImproved(deviceLocation: DeviceLocation) {
        notifyStateUpdated()
    }

    override val triggerStates: List<TriggerState> =listOf(TriggerState.LOCATION_HAS_IMPROVED)
}

fun DeviceLocation.isWithin(
    lastSeenLocation: DeviceLocation,
    locationValidator: LocationProviderSource
): Boolean {
    val distance = FloatArray(1)
    // distanceBetween writes the distance in metres from the last seen point to this one into
    // distance[0]. For example, 150 m against a minDistance of 100 passes the first test, and the
    // validator check on this location must also hold.
    Location.distanceBetween(
        lastSeenLocation.latitude,
        lastSeenLocation.longitude,
        latitude,
        longitude,
        distance
    )
    return distance[0] >= locationValidator.configRepository.getConfig()
        .locationConfig.minDistance && isWithin(locationValidator)
}
