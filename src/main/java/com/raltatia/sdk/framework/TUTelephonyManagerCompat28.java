package com.raltatia.sdk.framework;

import logging.ExceptionMessageFormatter;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.activity.result.a_2;

class TUTelephonyManagerCompat28 extends TUTelephonyManagerCompat24 {
    @Override
    public SignalStrength getSignalStrength(long nTimestamp) {
        SignalStrength signalStrength = null;
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = getTelephonyManager();
            signalStrength = telephonyManager.getSignalStrength();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    ExceptionMessageFormatter.formatException(e, a_2.a("Exception in telephonyManager.getSignalStrength()")), e);
        }
        return signalStrength;
    }

    public TUTelephonyManagerCompat28() {}
}
