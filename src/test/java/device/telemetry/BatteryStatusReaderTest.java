/*
 * Gives four BatteryManager long properties distinct values on the Robolectric shadow, then checks
 * that a BatteryStatusReader built on that manager returns the matching value from each getter.
 * Because the values differ, a getter that read the wrong property would fail.
 */
package device.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;

import app.device2.DeviceSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BatteryStatusReader: each getter reads its own BatteryManager property. */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusReaderTest {

    @Test
    public void gettersReadTheirOwnProperties() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryManager battery = app.getSystemService(BatteryManager.class);
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2500000L);
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000L);
        // CURRENT_AVERAGE differs from CURRENT_NOW, so a getCurrentNow that read the average would
        // return -200000 and fail below.
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, -200000L);
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80L);
        // The reader is handed the same BatteryManager instance the shadow values were set on.
        BatteryStatusReader reader = new BatteryStatusReader(app, battery, new DeviceSdk());

        assertEquals(Long.valueOf(2500000L), reader.getChargeCounter());
        assertEquals(Long.valueOf(-350000L), reader.getCurrentNow());
        assertEquals(Long.valueOf(80L), reader.getCapacity());
    }
}
