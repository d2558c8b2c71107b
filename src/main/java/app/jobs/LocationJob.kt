/*
 * Produces a device location for the job in one of two ways. It uses the repository's cached
 * location when that still passes the validity check against the current config. Otherwise it
 * requests an update and waits on a lock until onLocationImproved notifies it or the timeout ends.
 * The location held afterwards is checked again: a valid one finishes the job, and otherwise
 * reportOutcome fails or finishes it depending on failOnError.
 */
package app.jobs

import android.os.RemoteException
import app.config.DeviceLocation
import app.config.LocationJobConfig
import common.JobIdFactory
import job.BaseJob
import org.json.JSONException
import task.stats.DateTimeRepository
import task.stats.LocationRepository
import java.io.IOException

/**
 * Fetches the device location, reusing the cached one while it is still valid.
 */
class LocationJob(
    private val name: String,
    private val failOnError: Boolean,
    private val locationRepository: LocationRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val locationJobConfig: () -> LocationJobConfig,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), LocationRepository.LocationImprovedListener {
    private val lock = Object()
    private var lastLocation: DeviceLocation? = null

    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start(
        scheduleTime: Long,
        taskName: String,
        dataEndpoint: String,
        needsNetwork: Boolean
    ) {
        super.start(scheduleTime, taskName, dataEndpoint, needsNetwork)
        locationRepository.prepare()

        val cachedLocation = locationRepository.lastLocation()

        // cached location == still valid?
        if (cachedLocation.isValid(
                dateTimeRepository,
                locationConfig()
            )
        ) {
            lastLocation = cachedLocation
        } else {
            // The listener is registered before the update is requested, so an improvement
            // delivered during the wait reaches onLocationImproved.
            locationRepository.addListener(this)

            // Runs that need the network wait manualTimeoutMs and others wait timeoutMs. A timeout
            // of 0 makes wait block until notified.
            var timeout =
                locationConfig().manualTimeoutMs
            if (!needsNetwork)
                timeout = locationConfig().timeoutMs

            // The update is requested while holding the lock. As a result, the notify in
            // onLocationImproved cannot run between the request and the wait, because it needs the
            // same lock.
            synchronized(lock) {
                locationRepository.requestLocationUpdate()

                // wait for a location update or timeout
                lock.wait(timeout)
            }
        }

        // check if the location is still valid
        val location = lastLocation
        if (location != null) {
            // The check is repeated on whichever location is held, whether it came from the cache
            // or from the listener.
            val isValid = location.isValid(
                dateTimeRepository,
                locationConfig()
            )

            val newAge = locationConfig().maxAge
            val newDist = locationConfig().minDistance

            if (isValid) {
                locationRepository.removeListener(this)
                super.onFinish(taskName, scheduleTime)
                eventListener?.onJobFinished(name, null)
            } else {
                reportOutcome()
            }
        } else reportOutcome()
    }

    fun locationConfig(): LocationJobConfig {
        return locationJobConfig()
    }

    private fun reportOutcome() {
        if (failOnError) {
            val errorMessage = "Couldn't fetch location"
            // The base job's taskId and taskName are used as the schedule and the name for both
            // the failure call and the message.
            val savedSchedule = taskId
            val savedJobName = taskName
            super.onFailure(savedJobName, savedSchedule)
            locationRepository.removeListener(this)
            eventListener?.onJobFailed(name, "[$savedJobName:$savedSchedule] $errorMessage")
        } else {
            val savedSchedule = taskId
            val savedJobName = taskName
            locationRepository.removeListener(this)
            super.onFinish(savedJobName, savedSchedule)
            eventListener?.onJobFinished(name, null)
        }
    }

    override fun onLocationImproved(deviceLocation: DeviceLocation) {
        lastLocation = deviceLocation
        synchronized(lock) { lock.notify() }
    }

    override fun jobName() = name
}
