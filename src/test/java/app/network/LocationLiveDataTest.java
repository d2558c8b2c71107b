/*
 * Turns off all three platform providers on the shadow LocationManager, then observes a
 * LocationLiveData forever. It checks the newest LocationSettings emitted: disabled at first, then
 * enabled once the GPS provider is switched back on and the main looper has run. Only the last
 * item in the list is checked, so earlier or repeated emissions do not affect the result.
 */
package app.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationSettings;

/**
 * The map screens' location-settings feed: LocationLiveData follows the providers switched on and
 * off on the platform LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationLiveDataTest {

    @Test
    public void followsProvidersBeingSwitchedOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With all three providers off, none of them can make the first emission report enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        List<LocationSettings> seen = new ArrayList<>();
        LocationLiveData liveData = new LocationLiveData(app);

        // observeForever starts the LiveData without a lifecycle owner. A value must already be in
        // the list when the next line runs, or get throws on the empty list.
        liveData.observeForever(seen::add);
        assertFalse(seen.get(seen.size() - 1).isEnabled());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Idling runs whatever the provider change posted to the main looper before the newest
        // value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.get(seen.size() - 1).isEnabled());
    }
}
