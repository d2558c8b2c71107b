/*
 * Passes device locations from the fused location provider to one listener. fetchLastLocation
 * reports the cached last fix. startLocationUpdates also asks for a single high-accuracy fix,
 * delivered on the main looper, and release stops that request. Each path first checks location
 * permission and calls onLocationUnavailable when it is missing. Results that arrive before
 * setListener are dropped, because the listener is still null.
 */
package app.location5

import android.annotation.SuppressLint
import android.os.Looper
import app.location.LocationListener
import app.location.LocationRepository
import app.permissions.PermissionChecker
import com.google.android.gms.location.Priority
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

class FusedLocationTracker(
    val fusedLocationClient: com.google.android.gms.location.FusedLocationProviderClient,
    val permissionChecker: PermissionChecker
) : LocationRepository {

    private var listener: LocationListener? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.toString()
            listener?.onLocationChanged(locationResult.lastLocation)
        }
    }

    @SuppressLint("MissingPermission")
    override fun fetchLastLocation() {
        if (permissionChecker.hasLocationPermission()) {
            val lastLocationTask = fusedLocationClient.lastLocation
            // This completes asynchronously, and a successful task can still carry a null last
            // location, which is passed on unchanged.
            lastLocationTask.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    listener?.onLocationChanged(task.result)
                } else {
                    listener?.onLocationUnavailable()
                }
            }
        } else {
            listener?.onLocationUnavailable()
        }
    }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates() {
        // The cached fix is reported first, so a listener can hear twice: the last location, then
        // the new fix. Without permission it hears onLocationUnavailable twice.
        fetchLastLocation()
        if (permissionChecker.hasLocationPermission()) {
            // One high-accuracy fix; the interval is LocationRequest()'s default of one hour.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 3_600_000L)
                .setMaxUpdates(1)
                .build()
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        } else {
            listener?.onLocationUnavailable()
        }
    }

    override fun setListener(listener: LocationListener?) {
        this.listener = listener
    }

    override fun release() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
