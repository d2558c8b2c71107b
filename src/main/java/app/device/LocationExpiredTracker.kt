/*
 * A location-expired trigger that subscribes to the repository's expiry events only while a
 * callback is set, and reports a state update each time the repository signals expiry. A task
 * counts as triggered by checking its last location against the location validator.
 */
package app.device

import app.location.LocationProviderSource
import app.config2.Task
import app.trigger.TriggerDataSource
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.LocationRepository

class LocationExpiredTracker(
    locationRepository: LocationRepository,
    val locationValidator: LocationProviderSource
) : LocationTracker(locationRepository), LocationRepository.LocationExpiredListener {

    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            // Registration is checked and changed under a lock on the repository, so assigning a
            // callback twice never registers this tracker twice.
            if (value == null) {
                synchronized(locationRepository) {
                    if (locationRepository.isExpiredRegistered(this)) {
                        locationRepository.unregisterExpired(this)
                    }
                }
            } else {
                synchronized(locationRepository) {
                    if (!locationRepository.isExpiredRegistered(this)) {
                        locationRepository.registerExpired(this)
                    }
                }
            }
        }
    override var triggerType = LocationTrigger.LOCATION_EXPIRED_TRIGGER

    override fun isTriggered(task: Task): Boolean =
        task.lastLocation.isWithin(locationValidator)

    override fun onExpired() {
        notifyStateUpdated()
    }

    override val triggerStates: List<TriggerState> =listOf(TriggerState.LOCATION_EXPIRED)
}
