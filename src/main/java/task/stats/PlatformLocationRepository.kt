/*
 * Adapts the platform location manager to the repository interface. One platform listener,
 * updateListener, receives both the passive updates and the single updates from
 * requestLocationUpdate. The passive updates are registered only while at least one
 * improved-listener is held. Each fix restarts the expiry countdown and is passed on to every
 * improved-listener, with all callbacks and the countdown on the main looper.
 */
package task.stats

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.config.DeviceLocation
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [LocationRepository] over the platform [LocationManager]: the newest last-known location of its
 * providers, and single updates from every enabled provider. While anyone listens it also hears
 * the passive provider (every fix the device gets); [maxAgeMs] after the newest location came it
 * tells the expiry listeners.
 */
@SuppressLint("MissingPermission")
class PlatformLocationRepository(
    private val locationManager: LocationManager,
    private val maxAgeMs: () -> Long = { Long.MAX_VALUE }
) : LocationRepository {
    private val listeners = CopyOnWriteArrayList<LocationRepository.LocationImprovedListener>()
    private val expiredListeners = CopyOnWriteArrayList<LocationRepository.LocationExpiredListener>()
    private val handler = Handler(Looper.getMainLooper())
    private val expire = Runnable { expiredListeners.forEach { it.onExpired() } }
    private val updateListener = LocationListener { location ->
        handler.removeCallbacks(expire)
        val delay = maxAgeMs()
        // postDelayed adds the delay to the current uptime, so a delay that would overflow is not
        // posted. With the default of Long.MAX_VALUE the expiry therefore never fires.
        if (delay <= Long.MAX_VALUE - SystemClock.uptimeMillis()) handler.postDelayed(expire, delay)
        listeners.forEach { it.onLocationImproved(location.toDeviceLocation()) }
    }

    /** The platform manager needs nothing set up before it is read. */
    override fun prepare() {
    }

    // Takes the newest last-known fix by its time across all providers, enabled or not. When no
    // provider has one, the result is an empty DeviceLocation.
    override fun lastLocation(): DeviceLocation =
        locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.toDeviceLocation() ?: DeviceLocation()

    override fun requestLocationUpdate() {
        locationManager.getProviders(true).forEach {
            locationManager.requestSingleUpdate(it, updateListener, Looper.getMainLooper())
        }
    }

    override fun addListener(listener: LocationRepository.LocationImprovedListener) {
        // The passive provider is registered only when the first listener arrives, with no minimum
        // time or distance, so every fix the device obtains for anyone is heard. A listener added
        // twice is held twice and told twice.
        if (listeners.isEmpty()) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, updateListener, Looper.getMainLooper())
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: LocationRepository.LocationImprovedListener) {
        listeners.remove(listener)
        // Removing the last listener unregisters updateListener entirely, which also drops any
        // single updates still pending from requestLocationUpdate.
        if (listeners.isEmpty()) {
            locationManager.removeUpdates(updateListener)
        }
    }

    override fun isImprovedRegistered(listener: LocationRepository.LocationImprovedListener): Boolean =
        listeners.contains(listener)

    override fun registerExpired(listener: LocationRepository.LocationExpiredListener) {
        expiredListeners.add(listener)
    }

    override fun unregisterExpired(listener: LocationRepository.LocationExpiredListener) {
        expiredListeners.remove(listener)
    }

    override fun isExpiredRegistered(listener: LocationRepository.LocationExpiredListener): Boolean =
        expiredListeners.contains(listener)

    private fun Location.toDeviceLocation() = DeviceLocation(latitude, longitude, time)
}
