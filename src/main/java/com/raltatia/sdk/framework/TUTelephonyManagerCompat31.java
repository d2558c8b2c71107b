/*
 * Tracks cellular state through android.telephony.TelephonyCallback instead of PhoneStateListener.
 * Four small TelephonyCallback subclasses each log one event and forward it to a shared
 * TelephonyCallbackDelegate. The delegate writes service state, display info, NR state and call
 * state into this manager's fields, which the getters return directly. startListeners registers
 * the callbacks on the cached TelephonyManager, adding the cell-location and call-state ones only
 * when their permissions are present. stopListeners unregisters all four. Each registration gets a
 * CallbackExecutor that runs the callback at once and routes any throwable to the SDK's uncaught
 * exception handler.
 */
package com.raltatia.sdk.framework;



import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class TUTelephonyManagerCompat31 extends TUTelephonyManagerCompat28 {
    private ServiceState serviceState = null;
    private TUEnums.DisplayedNetwork displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
    private TUConnectionTechnology actualNetworkType = TUConnectionTechnology.UNKNOWN;
    private TUEnums.NR_STATE nrState = TUEnums.NR_STATE.NOT_PERFORMED;
    /**
     * Shared by cellLocationChanged and serviceStateChanged; whichever runs first after
     * construction clears it, and while it is set neither reports a connection change.
     */
    private boolean isFromStart = true;
    /**
     * Starts as the not-performed code and afterwards holds the last value from the call-state
     * callback, which is registered only with phone permission.
     */
    private int callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    /**
     * Declared above the four listener fields because field initializers run in textual order; the
     * listeners take this reference in their constructors and would get null if placed first.
     */
    public TelephonyCallbackDelegate delegate = new TelephonyCallbackDelegate() {
        @Override
        public void cellLocationChanged(@NonNull CellLocation cellLocation) {
            if (isFromStart) {
                isFromStart = false;
                return;
            }
            TUConnectivityState connType = TUConnectionInformation.getConnectivityState(context);
            if (TUUtilityFunctions.isWifiConnectionType(connType)) {
                return;
            }
            TNAT_SDK_Helper.handleNotSameConnection();
            isFromStart = false;
        }

        @Override
        public void displayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            // The network type is mapped with fromRepNumber. NR is CONNECTED only when it maps to
            // LTE while the override is NR_NSA, otherwise UNKNOWN.
            actualNetworkType = TUConnectionTechnology.fromRepNumber(telephonyDisplayInfo.getNetworkType());
            displayedNetworkType = TUEnums.DisplayedNetwork.getType(telephonyDisplayInfo.getOverrideNetworkType());
            nrState = TUEnums.NR_STATE.UNKNOWN;
            if (actualNetworkType == TUConnectionTechnology.LTE &&
                    displayedNetworkType == TUEnums.DisplayedNetwork.NR_NSA) {
                nrState = TUEnums.NR_STATE.CONNECTED;
            }
            // The secondary-cell trigger runs only while the last recorded connection is mobile.
            // It uses the service state last stored by serviceStateChanged, which is null before
            // the first one.
            if (TUUtilityFunctions.isMobileConnectionType(TNAT_INTERNAL_Globals.getLastConnType())) {
                TUServiceStateData tuServiceStateData = new TUServiceStateData(serviceState, nrState, displayedNetworkType, actualNetworkType);
                TNAT_SDK_Helper.checkAndInsertSecondaryCellChangeTrigger(tuServiceStateData, true, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
            }
        }

        @Override
        public void serviceStateChanged(@NonNull ServiceState state) {
            serviceState = state;
            TUConnectivityState connType = TUConnectionInformation.getConnectivityState(context);
            // A change is handled only after the first callback and only when the type differs
            // from the last recorded one. Above API 33 it is handled even when the new type is
            // Wi-Fi; up to API 33 a switch to Wi-Fi returns early. Example: mobile to Wi-Fi calls
            // handleNotSameConnection on API 34 but not on API 33.
            if (!isFromStart && connType != TNAT_INTERNAL_Globals.getLastConnType()) {
                if (Build.VERSION.SDK_INT > 33 || (!TUUtilityFunctions.isWifiConnectionType(connType))) {
                    TNAT_SDK_Helper.handleNotSameConnection();
                }
                else {
                    return;
                }
            }
            // Reached for the first report as well, so the first service-state event only clears
            // the flag.
            isFromStart = false;
        }

        @Override
        public void onCallStateChanged(int state) {
            callState = state;
        }
    };

    private final TU_TelephonyCallBackDisplayInfoListener displayInfoListener = new TU_TelephonyCallBackDisplayInfoListener(delegate);
    private final TU_TelephonyCallBackServiceStateListener serviceStateListener = new TU_TelephonyCallBackServiceStateListener(delegate);
    private final TU_TelephonyCallBackCellLocationListener cellLocationListener = new TU_TelephonyCallBackCellLocationListener(delegate);
    private final TU_TelephonyCallBackCallStateListener callStateListener = new TU_TelephonyCallBackCallStateListener(delegate);

    public TUTelephonyManagerCompat31() {}

    @Override
    @SuppressLint("MissingPermission")
    public void startListeners() {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            // Each registration gets its own CallbackExecutor, which runs the callback
            // synchronously on the thread the platform delivers it on.
            telephonyManager.registerTelephonyCallback(new CallbackExecutor(), serviceStateListener);
            // The cell-location callback needs advanced location permission. The static flag
            // records whether it was registered so updateListenersOnAppState can compare it with
            // the permission later.
            if (TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true)) {
                telephonyManager.registerTelephonyCallback(new CallbackExecutor(), cellLocationListener);
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = true;
            }
            else {
                TUUtilityFunctions.isPhoneStateCellLocationRegistered = false;
            }
            // Without phone permission the call-state callback is not registered and getCallState
            // keeps returning the initial not-performed code.
            if (TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                telephonyManager.registerTelephonyCallback(new CallbackExecutor(), callStateListener);
            }
            telephonyManager.registerTelephonyCallback(new CallbackExecutor(), displayInfoListener);
        } catch (SecurityException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Start Telephony Callback Listener failed due to permission: ").append(e.getMessage()).toString(), e);
        } catch (TUTelephonyManagerException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Start Telephony Callback Listener failed due to service: ").append(e.getMessage()).toString(), e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Start Telephony Callback Listener failed: ").append(e.getMessage()).toString(), e);
            // Any other failure unregisters all four callbacks.
            stopListeners();
        }
    }

    @Override
    public void stopListeners() {
        // All four are unregistered in one try block, so an exception on one skips the rest.
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            telephonyManager.unregisterTelephonyCallback(serviceStateListener);
            telephonyManager.unregisterTelephonyCallback(cellLocationListener);
            telephonyManager.unregisterTelephonyCallback(callStateListener);
            telephonyManager.unregisterTelephonyCallback(displayInfoListener);
        }
        catch(Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                    new StringBuilder("Stop Telephony Callback Listener failed: ").append(e.getMessage()).toString(), e);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void updateListenersOnAppState() {
        boolean appPermissionCellLocation = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);
        // Only the cell-location callback is added or removed to match the current permission; the
        // other callbacks are left as they are.
        if (TUUtilityFunctions.isPhoneStateCellLocationRegistered != appPermissionCellLocation) {
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (appPermissionCellLocation) {
                    telephonyManager.registerTelephonyCallback(new CallbackExecutor(), cellLocationListener);
                }
                else {
                    telephonyManager.unregisterTelephonyCallback(cellLocationListener);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, "TUTelephonyManager",
                        new StringBuilder("Register cellLocation TelephonyCallback failed: ").append(e.getMessage()).toString(), e);
            }
        }
    }

    /**
     * These getters read fields the delegate writes; before any callback they return the initial
     * UNKNOWN, NOT_PERFORMED, null or not-performed values.
     */
    @Override
    public TUConnectionTechnology getActualNetworkType() {
        return this.actualNetworkType;
    }

    @Override
    public int getCallState() {
        return callState;
    }

    @Override
    public TUEnums.DisplayedNetwork getDisplayNetworkType() {
        return this.displayedNetworkType;
    }

    @Override
    public TUEnums.NR_STATE getNrState() {
        return this.nrState;
    }

    @Override
    public ServiceState getServiceState() {
        return this.serviceState;
    }

    @Override
    public TUServiceStateData getServiceStateData() {
        return new TUServiceStateData(this.serviceState, this.nrState, this.displayedNetworkType, this.actualNetworkType);
    }

    /**
     * Restores every field's initial value except isFromStart and clears the cached manager; the
     * registered callbacks stay in place.
     */
    @Override
    public void resetServiceState() {
        this.serviceState = null;
        this.displayedNetworkType = TUEnums.DisplayedNetwork.UNKNOWN;
        this.actualNetworkType = TUConnectionTechnology.UNKNOWN;
        this.nrState = TUEnums.NR_STATE.NOT_PERFORMED;
        this.callState = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        this.telephonyManager = null;
    }

    /**
     * One method per TelephonyCallback subclass below; each listener forwards its single event to
     * the matching method.
     */
    public interface TelephonyCallbackDelegate {
        void serviceStateChanged(ServiceState state);
        void cellLocationChanged(CellLocation location);
        void displayInfoChanged(TelephonyDisplayInfo displayInfo);
        void onCallStateChanged(int state);
    }

    /**
     * Runs each callback Runnable directly on the calling thread. Any Throwable, including
     * AbstractMethodError, is logged and passed to the SDK's uncaught exception handler instead of
     * reaching the caller; the two branches differ only in log text.
     */
    public static class CallbackExecutor implements Executor {
        /**
         * The private constructor limits creation to TUTelephonyManagerCompat31 and its nested
         * classes.
         */
        private CallbackExecutor() {}

        @Override
        public void execute(Runnable r) {
            try {
                r.run();
            } catch (AbstractMethodError e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                        "TUTelephonyManager",
                        new StringBuilder("AbstractMethodError in TelephonyCallback Runnable: ").append(e.getMessage()).toString(),
                        null);
                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), e);
            } catch (Throwable t) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                        "TUTelephonyManager",
                        new StringBuilder("Throwable in TelephonyCallback Runnable: ").append(t.getMessage()).toString(),
                        null);
                TNAT_SDK_UncaughtExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), t);
            }
        }
    }

    /**
     * Each listener keeps the shared delegate, logs the event and forwards it; the four differ
     * only in the TelephonyCallback interface they implement.
     */
    public static class TU_TelephonyCallBackServiceStateListener extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackServiceStateListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceStateChanged(@NonNull ServiceState state) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Service State Info");
            delegate.serviceStateChanged(state);
        }
    }

    public static class TU_TelephonyCallBackDisplayInfoListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackDisplayInfoListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo displayInfo) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Display Info");
            delegate.displayInfoChanged(displayInfo);
        }
    }

    public static class TU_TelephonyCallBackCellLocationListener extends TelephonyCallback implements TelephonyCallback.CellLocationListener {
        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCellLocationListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCellLocationChanged(@NonNull CellLocation location) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received cell location changed");
            delegate.cellLocationChanged(location);
        }
    }

    public static class TU_TelephonyCallBackCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private final TelephonyCallbackDelegate delegate;

        public TU_TelephonyCallBackCallStateListener(TelephonyCallbackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCallStateChanged(int state) {
            TNAT_SDK_Logger.i("TUTelephonyManager", "Received Call State Info " + state);
            delegate.onCallStateChanged(state);
        }
    }
}
