package com.raltatia.sdk.framework;

import logging.ExceptionMessageFormatter;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.activity.result.a_2;

/**
 * Binds the telephony manager to the current subscription when it has a valid id.
 */
class TUTelephonyManagerCompat24 extends TUTelephonyManagerCompat17 {
    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {
        if (telephonyManager == null) {
            try {
                TelephonyManager manager = context.getSystemService(TelephonyManager.class);
                // With an invalid subscription id the default manager is used without being bound.
                telephonyManager = (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) ?
                        manager.createForSubscriptionId(subId) :
                        manager;
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                        ExceptionMessageFormatter.formatException(e, a_2.a("Exception while getting telephony service: ")), e);
                // Matched by class-name text, as in the parent class.
                if (e.getClass().toString().contains("DeadSystemException")) {
                    throw new TUTelephonyManagerException("DeadSystemException was thrown by TUTelephonyManager.");
                } else {
                    throw new TUTelephonyManagerException(ExceptionMessageFormatter.formatException(e, a_2.a("An Exception was thrown by TUTelephonyManager. Exception: ")));
                }
            }
        }
        return telephonyManager;
    }

    @Override
    public boolean updateSubscriptionId(int nSubId) {
        // Returns true only on a real change. The cached manager is dropped so the next fetch
        // binds to the new id; registered listeners stay on the old manager until they are
        // restarted.
        if (this.subId == nSubId) {
            return false;
        }
        this.telephonyManager = null;
        this.subId = nSubId;
        return true;
    }

    public TUTelephonyManagerCompat24() {}
}
