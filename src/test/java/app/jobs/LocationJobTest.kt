/*
 * Runs the location job inside a task through the shared test support and reads back the value
 * recorded under the job's name. Both tests use the same Robolectric LocationManager. One test
 * seeds a last-known GPS fix and expects a null value. The other leaves the manager empty and
 * expects the job's failure message.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.config.MeasurementConfig
import common.JobIdFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import task.stats.DateTimeRepository
import task.stats.PlatformLocationRepository

/** The location job takes the platform's recent location, and fails its task when there is none and it must. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationJobTest {

    /**
     * The platform service from the Robolectric application. shadowOf on it decides what the
     * PlatformLocationRepository built in run can read.
     */
    private val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun run(): Any? {
        // Only the two timeouts change from the default location config, both to 100 ms, so the
        // run with no location ends quickly.
        val config = MeasurementConfig.DefaultConfigFactory.create().locationConfig.copy(timeoutMs = 100L, manualTimeoutMs = 100L)
        val job = LocationJob("LOCATION", true, PlatformLocationRepository(locationManager), DateTimeRepository(),
            { config }, JobIdFactory())
        return JobTestSupport.runTask("location", listOf(job)).getValue("LOCATION")
    }

    @Test
    fun recentLocationFinishesTheJob() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.4
            // The fix is stamped with the current time, so its age is close to zero when the job
            // reads it.
            time = System.currentTimeMillis()
        })
        assertEquals(null, run())
    }

    @Test
    fun noLocationFailsTheJob() {
        assertEquals("[location:13] Couldn't fetch location", run())
    }
}
