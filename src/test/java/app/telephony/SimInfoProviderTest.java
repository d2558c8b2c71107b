/*
 * Checks SimInfoProvider over a shadowed SubscriptionManager that holds two subscriptions, with
 * the default data subscription set to id 2. provider() installs that state and builds the
 * provider with a PermissionChecker on the application. Each test therefore grants or denies
 * READ_PHONE_STATE before calling it. With the permission, the count, ids, MCC/MNC list, carrier
 * name and slot are read. Without it, each getter gives its empty answer: null, an empty list or
 * an empty string.
 */
package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;

import app.device2.DeviceSdk;
import app.permissions.PermissionChecker;

/**
 * SIM facts from the platform SubscriptionManager, gated on READ_PHONE_STATE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimInfoProviderTest {

    private SimInfoProvider provider(Application app) {
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo first = SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("234").setMnc("10")
                .setCarrierName("Loopback One").setSimSlotIndex(0).buildSubscriptionInfo();
        SubscriptionInfo second = SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260")
                .setCarrierName("Loopback Two").setSimSlotIndex(1).buildSubscriptionInfo();
        shadowOf(sm).setActiveSubscriptionInfos(first, second);
        // The granted test expects isTypeMatchA to hold for id 2, the default set here, and not
        // for id 1.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        return new SimInfoProvider(new DeviceSdk(0), new PermissionChecker(app), sm);
    }

    @Test
    public void readsSubscriptionsWhenPhoneStateIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before provider() builds the provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SimInfoProvider sims = provider(app);

        assertEquals(Integer.valueOf(2), sims.getActiveSubscriptionCount());
        assertEquals(Arrays.asList(1, 2), sims.getActiveSubscriptionIds());
        // Each entry is the MCC followed by the MNC, in subscription order: "234" + "10" gives
        // "23410", and "310" + "260" gives "310260".
        assertEquals("[\"23410\",\"310260\"]", sims.getMccMncJson());
        assertEquals("Loopback Two", sims.getCarrierName(2));
        // Id 2 was built with slot index 1.
        assertEquals(Integer.valueOf(1), sims.getSimSlotIndex(2));
        assertTrue(sims.isTypeMatchA(2));
        assertFalse(sims.isTypeMatchA(1));
    }

    @Test
    public void withoutPhoneStatePermissionNothingIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SimInfoProvider sims = provider(app);

        // Null, rather than zero, marks a count that was not read.
        assertNull(sims.getActiveSubscriptionCount());
        assertTrue(sims.getActiveSubscriptionIds().isEmpty());
        assertEquals("", sims.getMccMncJson());
        assertNull(sims.getCarrierName(1));
    }
}
