package task.stats

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.config.DeviceLocation
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [LocationRepository] over the platform [LocationManager]: the newest last-known location of its
 * providers, and single updates from every enabled provider.
 */
@SuppressLint("MissingPermission")
class PlatformLocationRepository(private val locationManager: LocationManager) : LocationRepository {
    private val listeners = CopyOnWriteArrayList<LocationRepository.LocationImprovedListener>()
    private val updateListener = LocationListener { location -> listeners.forEach { it.onLocationImproved(location.toDeviceLocation()) } }

    /** The platform manager needs nothing set up before it is read. */
    override fun prepare() {
    }

    override fun lastLocation(): DeviceLocation =
        locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.toDeviceLocation() ?: DeviceLocation()

    override fun requestLocationUpdate() {
        locationManager.getProviders(true).forEach {
            locationManager.requestSingleUpdate(it, updateListener, Looper.getMainLooper())
        }
    }

    override fun addListener(listener: LocationRepository.LocationImprovedListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: LocationRepository.LocationImprovedListener) {
        listeners.remove(listener)
    }

    private fun Location.toDeviceLocation() = DeviceLocation(latitude, longitude, time)
}
