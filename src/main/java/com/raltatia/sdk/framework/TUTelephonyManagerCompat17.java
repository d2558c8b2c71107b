/*
 * Keeps the latest cellular state reported by an android.telephony.PhoneStateListener and serves
 * it through the TUTelephonyManager getters. startListeners creates one TU_PhoneStateListener and
 * registers it on the cached TelephonyManager. Its event mask comes from the subscription id, SDK
 * level, multi-SIM state and phone permission. stopListeners unregisters the listener and drops
 * it. The callbacks store service state, display info and signal strength in the listener's
 * fields, and the getters read them back, with UNKNOWN, NOT_PERFORMED or null while no listener
 * exists. The callbacks also compare current connectivity with the last recorded type and call
 * TNAT_SDK_Helper when the cellular connection changes.
 */
package com.raltatia.sdk.framework;


import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

class TUTelephonyManagerCompat17 extends TUTelephonyManager {
    /**
     * Set by startListeners and cleared by stopListeners only after unregistering succeeds; while
     * it is null every getter returns its fallback value.
     */
    private TU_PhoneStateListener phoneStateListener = null;

    public TUTelephonyManagerCompat17() {}

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        return (this.phoneStateListener == null) ? TUEnums.DisplayedNetwork.UNKNOWN : this.phoneStateListener.displayNetworkType;
    }

    @Override
    public TUConnectionTechnology getActualNetworkType() {
        return (this.phoneStateListener == null) ? TUConnectionTechnology.UNKNOWN : this.phoneStateListener.actualNetworkType;
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        return (this.phoneStateListener == null) ? TUEnums.NR_STATE.NOT_PERFORMED : this.phoneStateListener.nrState;
    }

    @Override
    public ServiceState getServiceState() {
        return (this.phoneStateListener == null) ? null : this.phoneStateListener.serviceState;
    }

    @Override
    public TUServiceStateData getServiceStateData() {
        // Each part goes through its own getter, so without a listener the result holds a null
        // ServiceState, NOT_PERFORMED, UNKNOWN and UNKNOWN.
        return new TUServiceStateData(this.getServiceState(), this.getNrState(), this.getDisplayNetworkType(), this.getActualNetworkType());
    }

    @Override
    public SignalStrength getSignalStrength(long nTimestamp) {
        // The stored reading is returned only if it arrived at or after nTimestamp; see
        // getCellularSignalStrength.
        return (this.phoneStateListener == null) ? null : this.phoneStateListener.getCellularSignalStrength(nTimestamp);
    }

    @Override
    public int getCallState() {
        int nCallState;
        try {
            TelephonyManager telephonyManager = this.getTelephonyManager();
            nCallState = telephonyManager.getCallState();
        } catch (TUTelephonyManagerException e) {
            // A failure to obtain the TelephonyManager is returned as the default error code
            // rather than thrown.
            nCallState = T_StaticDefaultValues.getDefaultErrorCode();
        }
        return nCallState;
    }

    @Override
    public TelephonyManager getTelephonyManager() throws TUTelephonyManagerException {
        // The manager is fetched once and cached in the inherited field; resetServiceState clears
        // it so the next call fetches it again.
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, "TUTelephonyManager",
                        new StringBuilder("Exception while getting telephony service: ").append(e.getMessage()).toString(), e);
                // The exception type is matched by the text of its class name. Either way the
                // cause is rethrown as TUTelephonyManagerException, so callers see only that type;
                // just the message differs.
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
    public void resetServiceState() {
        // Dropping the cached manager makes getTelephonyManager fetch a new one; the listener
        // stays registered and only its stored values are cleared.
        this.telephonyManager = null;
        if (this.phoneStateListener != null) {
            this.phoneStateListener.resetServiceState();
        }
    }

    @Override
    public void startListeners() {
        try {
            // Reusing an existing listener keeps its stored values across restarts; only the event
            // mask is recomputed.
            if (this.phoneStateListener == null) {
                this.phoneStateListener = new TU_PhoneStateListener();
            }
            // The mask is rebuilt on every start, which is what updateListenersOnAppState depends
            // on when it restarts the listener after a permission change.
            int ePhoneStateFlags = TUUtilityFunctions.getPhoneStateListenerEvents(this.subId, Build.VERSION.SDK_INT, TUConfiguration.isMultiSimActive(this.context), TUUtilityFunctions.checkPhonePermissionAvailability(this.context));
            TelephonyManager telephonyManager = getTelephonyManager();
            telephonyManager.listen(this.phoneStateListener, ePhoneStateFlags);
        }
        catch (SecurityException e) {
            // A permission failure only logs: the listener object stays set and no cleanup is
            // attempted, so the getters keep returning its current values.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Start PhoneStateListener failed due to permission: ").append(e.getMessage()).toString(), e);
        }
        catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Start PhoneStateListener failed: ").append(e.getMessage()).toString(), e);
            // If getTelephonyManager itself failed, stopListeners fails the same way and the
            // listener stays set.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        if (this.phoneStateListener == null) {
            return;
        }
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Cleared only after LISTEN_NONE succeeds, so a failed stop keeps the listener and its
            // last values.
            this.phoneStateListener = null;
        }
        catch(Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Stop PhoneStateListener failed: ").append(e.getMessage()).toString(), e);
        }
    }

    @Override
    public void updateListenersOnAppState() {
        // Restarts only when the recorded cell-location registration flag disagrees with the
        // current advanced location permission, so the event mask matches the new permission.
        if (TUUtilityFunctions.isPhoneStateCellLocationRegistered != TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(this.context, true)) {
            stopListeners();
            startListeners();
        }
    }

    @Override
    public boolean updateSubscriptionId(int nSubId) {
        // Without a listener only the id is stored and false is returned; the new id then takes
        // effect at the next startListeners.
        if (this.phoneStateListener == null) {
            this.subId = nSubId;
            return false;
        }
        // An equal id returns false and changes nothing. A failed reflective write is only logged;
        // the stored id is still updated and true is returned.
        if (this.subId != nSubId) {
            try {
                // PhoneStateListener keeps its subscription id in a hidden field
                Field mSubId = PhoneStateListener.class.getDeclaredField("mSubId");
                mSubId.setAccessible(true);
                mSubId.set(this.phoneStateListener, nSubId);
            } catch (Exception e) {
                TULog.utilitiesLog(
                        TUBaseLogCode.ERROR.high,
                        "TUTelephonyManager",
                        "Setting mSubId in PhoneStateListener failed",
                        e
                );
            }
            this.subId = nSubId;
            return true;
        }
        return false;
    }

    /**
     * Holds the most recent values pushed by the platform; the outer class reads its private
     * fields directly. isFromStart marks the first callbacks after construction so they are not
     * taken as a connection change.
     */
    public static class TU_PhoneStateListener extends android.telephony.PhoneStateListener {
        private final Context context;
        private boolean isFromStart;
        private SignalStrength signal;
        /**
         * Wall-clock milliseconds of the last onSignalStrengthsChanged; 0 means no reading since
         * construction or reset.
         */
        private long signalTimestamp;
        private ServiceState serviceState;
        private TUEnums.DisplayedNetwork displayNetworkType;
        private TUConnectionTechnology actualNetworkType;
        private TUEnums.NR_STATE nrState;

        private static final String TAG = "TU_PhoneStateListener";

        private TU_PhoneStateListener() {
            super();
            this.isFromStart = true;
            this.signal = null;
            this.signalTimestamp = 0L;
            this.serviceState = null;
            this.displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
            this.actualNetworkType = TUConnectionTechnology.UNKNOWN;
            this.nrState = TUEnums.NR_STATE.NOT_PERFORMED;
            // The context is taken from the SDK globals because the constructor receives none.
            this.context = TNAT_INTERNAL_Globals.getContext();
        }

        /**
         * Returns the stored reading only if it is at least as new as nTimestamp. Example: a
         * reading stored at 1000 ms is returned for nTimestamp 900 or 1000 but not for 1200, which
         * gives null. After a reset the timestamp is 0, so any positive nTimestamp gives null.
         */
        private SignalStrength getCellularSignalStrength(long nTimestamp) {
            SignalStrength sSignal;
            if (nTimestamp <= this.signalTimestamp) {
                sSignal = this.signal;
            } else {
                sSignal = null;
            }
            return sSignal;
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            // The first cell-location callback only clears isFromStart, so the initial report is
            // not treated as a change.
            if (this.isFromStart) {
                this.isFromStart = false;
                return;
            }
            TUConnectivityState connType = TUConnectionInformation.getConnectivityState(this.context);
            // Cell moves while on Wi-Fi are ignored; on any other type the connection is handled
            // as changed.
            if (TUUtilityFunctions.isWifiConnectionType(connType)) {
                return;
            }
            TNAT_SDK_Helper.handleNotSameConnection();
        }

        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            this.displayNetworkType = TUEnums.DisplayedNetwork.getType(
                    telephonyDisplayInfo.getOverrideNetworkType());
            this.actualNetworkType = TUConnectionTechnology.fromMobileTechnology(
                    telephonyDisplayInfo.getNetworkType());
            // NR is marked CONNECTED only for the LTE plus NR_NSA pair; every other pair gives
            // UNKNOWN. Example: actual LTE with override NR_NSA gives CONNECTED, while actual NR
            // with override NR_NSA gives UNKNOWN.
            this.nrState = TUEnums.NR_STATE.UNKNOWN;
            if (this.actualNetworkType == TUConnectionTechnology.LTE &&
                    this.displayNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                this.nrState = TUEnums.NR_STATE.CONNECTED;
            }
            // The trigger is checked only while the last recorded connection is mobile. It uses
            // the stored service state, null before the first onServiceStateChanged, and passes
            // true, where onServiceStateChanged passes false.
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData tuServiceStateData = new TUServiceStateData(this.serviceState, this.nrState, this.displayNetworkType, this.actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(tuServiceStateData, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            this.serviceState = serviceState;
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                // From API 29 the NR status is derived from the ServiceState itself. The display
                // fields are set to NOT_PERFORMED and UNKNOWN since this callback carries no
                // display info.
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    TUEnums.NR_STATE nr_state = TUServiceState.findNrStatus(serviceState, TUEnums.NR_STATE.NOT_PERFORMED, true);
                    TUServiceStateData tuServiceStateData = new TUServiceStateData(serviceState, nr_state, TUEnums.DisplayedNetwork.NOT_PERFORMED, TUConnectionTechnology.UNKNOWN);
                    TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(tuServiceStateData, false, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
                }
            }
            TUConnectivityState connType = TUConnectionInformation.getConnectivityState(this.context);
            // While isFromStart is set, the report never triggers handling. It clears isFromStart
            // only when the cell-location flag is false, otherwise leaving it for
            // onCellLocationChanged to consume. After start, an unchanged connection type returns
            // without action.
            if (this.isFromStart || connType == TNAT_INTERNAL_Globals.getLastConnType()) {
                if (!this.isFromStart) return;
                if (!TUUtilityFunctions.isPhoneStateCellLocationRegistered) {
                    this.isFromStart = false;
                }
            } else {
                // A changed type that is now Wi-Fi is ignored; a change to any other type is
                // handled.
                if ((TUUtilityFunctions.isWifiConnectionType(connType))) {
                    return;
                }
                TNAT_SDK_Helper.handleNotSameConnection();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The arrival time is stored so getCellularSignalStrength can judge how fresh the
            // reading is.
            this.signalTimestamp = System.currentTimeMillis();
            this.signal = signalStrength;
        }

        /**
         * Restores the constructor's values except isFromStart, so a reset does not cause the next
         * callback to be swallowed again.
         */
        public void resetServiceState() {
            this.signal = null;
            this.signalTimestamp = 0L;
            this.serviceState = null;
            this.displayNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
            this.actualNetworkType = TUConnectionTechnology.UNKNOWN;
            this.nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        }
    }
}
