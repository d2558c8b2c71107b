/*
 * Builds the list of the device's SIMs once, in the constructor, from the active subscriptions
 * when phone permission, the telephony service and API 26 or later allow it. Whatever happens, the
 * list ends with at least one entry and a data SIM, so the getters never see an empty list or a
 * null data SIM.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's SIMs: one {@link TU_SIM_Config} per active subscription (or the default SIM when
 * subscriptions cannot be read), the data SIM and slot counts.
 */
class TUSimManager {
    private final List<TU_SIM_Config> sims = new ArrayList<>();
    private TU_SIM_Config dataSim;
    /**
     * Stays 1 below API 30, where the active modem count is not read, or when the telephony
     * service cannot be obtained.
     */
    private int slotCount = 1;

    @SuppressLint("MissingPermission")
    public TUSimManager(Context context) {
        boolean phonePermission = TUUtilityFunctions.checkPhonePermissionAvailability(context);
        TelephonyManager tm = null;
        try {
            tm = TUTelephonyManager.getInstance().getTelephonyManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                slotCount = tm.getActiveModemCount();
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.w("TUSimManager", "No telephony service: " + e.getMessage());
        }
        // Below API 24 the id is the invalid one, so no subscription matches it and the first SIM
        // becomes the data SIM.
        int dataSubId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? SubscriptionManager.getDefaultDataSubscriptionId() : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        if (phonePermission && tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    TU_SIM_Config sim = new TU_SIM_Config(context, true, tm, info, info.getSimSlotIndex(),
                            info.getSubscriptionId(), tm.getSimState(info.getSimSlotIndex()), 7);
                    sims.add(sim);
                    // The SIM whose subscription id equals the default data subscription becomes
                    // the data SIM. If none matches, the fallback below picks the first entry.
                    if (info.getSubscriptionId() == dataSubId) {
                        dataSim = sim;
                    }
                }
            }
        }
        // With no readable subscriptions, one default entry built from the permission flag keeps
        // the list non-empty.
        if (sims.isEmpty()) {
            sims.add(new TU_SIM_Config(context, phonePermission));
        }
        if (dataSim == null) {
            dataSim = sims.get(0);
        }
    }

    /** Every SIM as an array string, e.g. "[[...],[...]]". */
    public String getAllSIM() {
        Object[] rows = new Object[sims.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = sims.get(i).toArrayString();
        }
        return TUUtilityFunctions.getArrayAsArrayString(rows);
    }

    public TU_SIM_Config getDataSIM() {
        return dataSim;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getActiveSimCount() {
        return sims.size();
    }
}
