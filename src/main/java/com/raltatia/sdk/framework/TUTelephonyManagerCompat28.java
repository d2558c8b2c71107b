/*
 * Reads signal strength directly with TelephonyManager.getSignalStrength instead of from the
 * listener's cached reading. nTimestamp is ignored, and null is returned if the manager cannot be
 * obtained or the query throws.
 */
package com.raltatia.sdk.framework;


import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;


class TUTelephonyManagerCompat28 extends TUTelephonyManagerCompat24 {
    @Override
    public SignalStrength getSignalStrength(long nTimestamp) {
        SignalStrength signalStrength = null;
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = getTelephonyManager();
            // Each call reads the current value, so no earlier listener reading is needed.
            signalStrength = telephonyManager.getSignalStrength();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Exception in telephonyManager.getSignalStrength()").append(e.getMessage()).toString(), e);
        }
        return signalStrength;
    }

    public TUTelephonyManagerCompat28() {}
}
