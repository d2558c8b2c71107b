/*
 * Binds the cached TelephonyManager to the stored subscription id. A subscription change drops the
 * cached manager instead of rewriting the listener's id by reflection.
 */
package com.raltatia.sdk.framework;


import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;


class TUTelephonyManagerCompat24 extends TUTelephonyManagerCompat17 {
    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {
        if (telephonyManager == null) {
            try {
                TelephonyManager manager = context.getSystemService(TelephonyManager.class);
                // INVALID_SUBSCRIPTION_ID keeps the default manager; any other id gets a
                // per-subscription view.
                telephonyManager = (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) ?
                        manager.createForSubscriptionId(subId) :
                        manager;
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                        new StringBuilder("Exception while getting telephony service: ").append(e.getMessage()).toString(), e);
                if (e.getClass().toString().contains("DeadSystemException")) {
                    throw new TUTelephonyManagerException("DeadSystemException was thrown by TUTelephonyManager.");
                } else {
                    throw new TUTelephonyManagerException(new StringBuilder("An Exception was thrown by TUTelephonyManager. Exception: ").append(e.getMessage()).toString());
                }
            }
        }
        return telephonyManager;
    }

    @Override
    public boolean updateSubscriptionId(int nSubId) {
        // An unchanged id returns false with no effect; any new id is stored and true is returned,
        // whether or not a listener exists.
        if (this.subId == nSubId) {
            return false;
        }
        // Clearing the cache makes the next getTelephonyManager build a manager for nSubId;
        // listeners already registered are not touched here.
        this.telephonyManager = null;
        this.subId = nSubId;
        return true;
    }

    public TUTelephonyManagerCompat24() {}
}
