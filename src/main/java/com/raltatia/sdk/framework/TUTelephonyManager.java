/*
 * Declares the telephony operations the SDK uses and hands out one shared instance chosen by API
 * level. Each subclass supplies its own telephonyManager and listeners. The base class supplies
 * the context and the default data subscription id when it is constructed.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The SDK's view of the telephony service: one instance, the variant matching the API level,
 * that tracks service state, signal and display type through platform listeners.
 */
abstract class TUTelephonyManager {
    private static TUTelephonyManager instance;

    protected Context context = TNAT_INTERNAL_Globals.getContext();
    /**
     * Below API 24 the default data subscription cannot be read here, so the invalid id is used.
     */
    protected int subId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? SubscriptionManager.getDefaultDataSubscriptionId() : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    protected TelephonyManager telephonyManager;

    /**
     * Synchronized so that concurrent first calls build only one instance. The first call fixes
     * the variant, checking from the newest level down: API 31 and up, then 28 to 30, then 24 to
     * 27, then anything older.
     */
    public static synchronized TUTelephonyManager getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 31) {
                instance = new TUTelephonyManagerCompat31();
            } else if (Build.VERSION.SDK_INT >= 28) {
                instance = new TUTelephonyManagerCompat28();
            } else if (Build.VERSION.SDK_INT >= 24) {
                instance = new TUTelephonyManagerCompat24();
            } else {
                instance = new TUTelephonyManagerCompat17();
            }
        }
        return instance;
    }

    public abstract TUEnums.DisplayedNetwork getDisplayNetworkType();

    public abstract TUConnectionTechnology getActualNetworkType();

    public abstract TUEnums.NR_STATE getNrState();

    public abstract ServiceState getServiceState();

    public abstract TUServiceStateData getServiceStateData();

    public abstract SignalStrength getSignalStrength(long timestamp);

    public abstract int getCallState();

    public abstract TelephonyManager getTelephonyManager() throws TUTelephonyManagerException;

    public abstract void resetServiceState();

    public abstract void startListeners();

    public abstract void stopListeners();

    public abstract void updateListenersOnAppState();

    public abstract boolean updateSubscriptionId(int subId);
}
