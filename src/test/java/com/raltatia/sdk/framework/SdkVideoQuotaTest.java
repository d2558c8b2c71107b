package com.raltatia.sdk.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The monthly video quota on Wi-Fi (60,000,000 bytes unless configured): usage is counted, a
 * test that would pass the quota is refused, a removed test frees its bytes again, and a new
 * period resets the count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkVideoQuotaTest {

    @Before
    public void freshProcess() throws Exception {
        SdkProcessReset.reset();
    }

    @Test
    public void videoQuotaIsSpentAndRefusedWhenExceeded() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The quota counted here is the Wi-Fi one, so the active network is marked as Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        TNAT_INTERNAL_Globals.setContext(app);

        // 50,000,000 of the 60,000,000 quota: accepted.
        assertTrue(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 50_000_000L, true));
        // 50,000,000 + 20,000,000 = 70,000,000 would pass 60,000,000: refused.
        assertFalse(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 20_000_000L, true));
        // 50,000,000 + 10,000,000 = 60,000,000 reaches the quota without passing it: accepted.
        assertTrue(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 10_000_000L, false));

        // Taking the 50,000,000 back frees room for the 20,000,000 below.
        TNAT_SDK_MonthlyQuota.removeLastVideoTestFromVideoQuotaUsed(app, 50_000_000L);
        assertTrue(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 20_000_000L, true));
        // 20,000,000 + 60,000,000 = 80,000,000 passes the quota: refused.
        assertFalse(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 60_000_000L, false));

        // Once the period (30 days from its start) has run out, the counter starts again from 0.
        TUConfiguration.setValueFromPreferenceKey(app, "MonthlyCellQuotaVidStartTime",
                String.valueOf(System.currentTimeMillis() - TUMonthlyQuota.numberOfMillisecondsQuota));
        // With the start one full period back, the count restarts, so a whole 60,000,000 fits.
        assertTrue(TNAT_SDK_MonthlyQuota.adjustVideoMonthlyQuota(app, 60_000_000L, true));
    }
}
