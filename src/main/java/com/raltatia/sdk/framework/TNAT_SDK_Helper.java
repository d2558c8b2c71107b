package com.raltatia.sdk.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * The SDK's start and stop sequences and the hooks its listeners call. Start runs in two parts:
 * {@link #fullInitialize} prepares logging and app-state tracking and asks for the
 * deployment-key check; only an accepted key leads to {@link #startAfterKeyCheck}.
 */
final class TNAT_SDK_Helper {
    private static final String TAG = "TNAT_SDK_Helper";
    /** Broadcast (in-process) once the SDK has started. */
    static final String INITIALIZATION_COMPLETE_ACTION = "SdkInitializationComplete";
    /** The Wi-Fi scan receiver while one is registered. */
    private static TNAT_LISTENER_Wifi wifiListener;

    private TNAT_SDK_Helper() {
    }

    public static void checkInitialization() throws TUException {
        if (!TNAT_EXTERNAL_Globals.isInitialized()) {
            throw new TUException("The SDK is not initialized.");
        }
    }

    /** First part of the start: runs on the SDK thread and ends by asking for the key check. */
    public static void fullInitialize(String deploymentKey, Application application, boolean shouldBroadcast,
            boolean fromService) {
        try {
            // Context and token are set before setupLogging, which reads both and does nothing
            // without a context.
            TNAT_INTERNAL_Globals.setContext(application);
            TNAT_INTERNAL_Globals.setDeploymentToken(deploymentKey);
            setupLogging();
            // Checked after logging is set up so the warning is written; returning here skips the
            // key check, so nothing else starts.
            if (TNAT_INTERNAL_Preference.getKillFlag(application)) {
                TNAT_SDK_Logger.w(TAG, "Kill switch is set: the SDK does not start.");
                return;
            }
            if (deploymentKey == null || deploymentKey.isEmpty()) {
                throw new TUException("Deployment key is missing.");
            }
            if (!TUConfiguration.isEnvironmentCompatibleWithSDK()) {
                throw new TUException("Location services are not available.");
            }
            // App-state tracking is registered before the key check answers, so it is already in
            // place when the start continues.
            TNAT_SDK_BackgroundCheck.registerSDKInApplication(application, TNAT_INTERNAL_Globals.getBackgroundCheck());
            TNAT_SDK_BackgroundCheck.setAppState(application);
            // This is the last step here; the rest of the start depends on the check's answer.
            TURegistration.isTokenValidNonBlocking(application, deploymentKey, shouldBroadcast, true, fromService);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Initialization failed: " + e.getMessage(), e);
        }
    }

    /** Second part of the start, reached only when the deployment key was accepted. */
    static void startAfterKeyCheck(Context context, String deploymentKey, boolean shouldBroadcast) {
        try {
            // Set again because resumeOperations reaches the key check without setting the token.
            TNAT_INTERNAL_Globals.setDeploymentToken(deploymentKey);
            // 0 means no install time was ever stored, so the first successful start writes it and
            // later starts keep it.
            if (TNAT_INTERNAL_Preference.getSDKInstallTimestamp(context) == 0) {
                TNAT_INTERNAL_Preference.setSDKInstallTimestamp(context);
            }
            // The database instance is obtained before the SDK is flagged as initialised and
            // running; the result is not kept here.
            TNAT_INTERNAL_Globals.getDbInstance();
            TNAT_INTERNAL_Globals.setConfiguration(new TNAT_SDK_ConfigurationContainer(context));
            // Running must be true before handleNotSameConnection below, which returns early
            // otherwise.
            TNAT_EXTERNAL_Globals.setisInitialized(true);
            TNAT_EXTERNAL_Globals.setRunning(true);
            TNAT_INTERNAL_Preference.setSDKRunStatus(context, "RUNNING");
            TUTelephonyManager.getInstance().startListeners();
            TNAT_LISTENER_Location.connectToLocationServices(TNAT_SDK_BackgroundCheck.isBackground());
            handleNotSameConnection();
            TUOreoUtilities.schedulePeriodicJob(context, AnaSDKService.class);
            // The null check keeps a repeated start from registering a second receiver; scan
            // results are delivered on the SDK thread.
            if (TNAT_SDK_AutomationConfiguration.isCollectingWifiScans() && wifiListener == null) {
                wifiListener = new TNAT_LISTENER_Wifi(0);
                TUUtilityFunctions.registerContextRegisteredBroadcastReceiver(context, wifiListener,
                        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                        TNAT_SDK_HandlerThread.getMainSDKHandler(), Context.RECEIVER_EXPORTED);
            }
            if (shouldBroadcast) {
                TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(INITIALIZATION_COMPLETE_ACTION));
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Start failed: " + e.getMessage(), e);
        }
    }

    /** The key check refused the key (or never answered): the SDK stays stopped. */
    static void onDeploymentKeyRefused(Context context, boolean shouldBroadcast) {
        TNAT_SDK_Logger.w(TAG, "Deployment key was not accepted; the SDK does not start.");
        // Both flags are cleared, so checkInitialization fails until a later accepted key.
        TNAT_EXTERNAL_Globals.setisInitialized(false);
        TNAT_EXTERNAL_Globals.setRunning(false);
        TNAT_INTERNAL_Preference.setSDKRunStatus(context, "KEY_REFUSED");
        if (shouldBroadcast) {
            TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(T_StaticDefaultValues.getStopAction())
                    .putExtra(T_StaticDefaultValues.getStopActionReason(), "Deployment key refused"));
        }
    }

    /** Resumes after the app returns to the foreground, through the key check again. */
    public static void resumeOperations(Context context, String deploymentKey) {
        // Without a key nothing resumes and nothing is logged.
        if (deploymentKey == null || deploymentKey.isEmpty()) {
            return;
        }
        TURegistration.isTokenValidNonBlocking(context, deploymentKey, false, false, false);
    }

    /**
     * Stops the running parts.
     *
     * @param shouldBroadcast send the stop action to the host
     * @param fromError       the stop comes from an error (reason given in the broadcast)
     * @param concludeLogs    flush the logs before returning
     * @param clearGlobals    also drop the initialised flag
     */
    public static void stop(boolean shouldBroadcast, boolean fromError, boolean concludeLogs, boolean clearGlobals) {
        // Cleared first so handleNotSameConnection, startQOSTest and
        // reconnectGooglePlayServiceClient stop acting while the parts are torn down.
        TNAT_EXTERNAL_Globals.setRunning(false);
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (TNAT_LISTENER_Location.isIsInitialized()) {
            TNAT_LISTENER_Location.removeLocationServices();
        }
        // Without a context the telephony listeners and the Wi-Fi receiver are left as they are,
        // and no status is stored or broadcast.
        if (context != null) {
            TUTelephonyManager.getInstance().stopListeners();
            if (wifiListener != null) {
                context.unregisterReceiver(wifiListener);
                wifiListener = null;
            }
        }
        // With clearGlobals false (a database failure) the SDK stays initialised, so
        // checkInitialization and fullStop still pass afterwards.
        if (clearGlobals) {
            TNAT_EXTERNAL_Globals.setisInitialized(false);
        }
        if (context != null) {
            TNAT_INTERNAL_Preference.setSDKRunStatus(context, "STOPPED");
            if (shouldBroadcast) {
                TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(T_StaticDefaultValues.getStopAction())
                        .putExtra(T_StaticDefaultValues.getStopActionReason(), fromError ? "error" : "stopped"));
            }
        }
        if (concludeLogs) {
            TULog.concludeLogs();
        }
    }

    /** Stops everything and detaches from the application. */
    public static void fullStop(boolean shouldBroadcast, boolean fromAndroidO) throws TUException {
        // Throws when not initialised, before any state changes.
        checkInitialization();
        TNAT_EXTERNAL_Globals.setAndroidOStop(fromAndroidO);
        // Logs are flushed and the initialised flag dropped; app-state tracking is detached only
        // afterwards.
        stop(shouldBroadcast, false, true, true);
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context != null) {
            TNAT_SDK_BackgroundCheck.unRegisterSDKInApplication(context, TNAT_INTERNAL_Globals.getBackgroundCheck());
        }
    }

    /** Creates the SDK's logger for the current key and hands it to the SDK logger. */
    public static void setupLogging() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context == null) {
            return;
        }
        // Uses the current deployment token, so the token must be set before this call.
        TULogger logger = TULog.init(new TULoggerConfig(context, TNAT_INTERNAL_Globals.getDeploymentToken(), "TNAT",
                TNAT_SDK_SystemConfiguration.getSDKVersion(),
                String.valueOf(TNAT_SDK_SystemConfiguration.getDatabaseVersion()),
                T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()));
        // A null logger leaves the SDK logger and the logger-initialised flag unchanged.
        if (logger != null) {
            TNAT_SDK_Logger.setLogger(logger);
            TNAT_INTERNAL_Globals.setLoggerInitialized(true);
        }
    }

    /** Empties the SDK's log file; {@code requestTime} is when the host asked for it. */
    public static void clearLogs(long requestTime) {
        // Does nothing when the "TNAT" logger was never created.
        TULogger logger = TULog.getLogger("TNAT");
        if (logger != null) {
            logger.clearLogs(true, false);
            TNAT_SDK_Logger.i(TAG, "Logs cleared at request time " + requestTime);
        }
    }

    /** A database failure stops the SDK and is remembered until the next start. */
    public static void handleDBFailure(TUDBError error) {
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context != null) {
            TNAT_INTERNAL_Preference.setDBFailureFlag(context, true);
        }
        // Broadcasts with the "error" reason but keeps the logs open and the initialised flag set.
        stop(true, true, false, false);
    }

    /** Whether a location fix is known and the SDK may use location. */
    public static boolean isLocationAvailable() {
        return TUUtilityFunctions.checkLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext())
                && TUGooglePlayLocationServices.isLocationAvailable();
    }

    /** Restarts location updates with the settings for the current app state. */
    public static void reconnectGooglePlayServiceClient() {
        if (TNAT_EXTERNAL_Globals.isRunning()) {
            TNAT_LISTENER_Location.connectToLocationServices(TNAT_SDK_BackgroundCheck.isBackground());
        }
    }

    /** Whether the connection type and technology are those last recorded. */
    public static boolean isConnectionTheSame() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        // Both the connection type and the network technology must match the recorded ones.
        return TUConnectionInformation.getConnectivityState(context) == TNAT_INTERNAL_Globals.getLastConnType()
                && TUTelephonyManager.getInstance().getActualNetworkType() == TNAT_INTERNAL_Globals.getLastConnTech();
    }

    /**
     * Records a new connection (type, technology, time as its id), tells the host through the
     * connectivity-changed action and, when configured, asks for a QoS test.
     */
    public static void handleNotSameConnection() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context == null || !TNAT_EXTERNAL_Globals.isRunning()) {
            return;
        }
        // The same time is stored as the connection id, so a trigger carrying an older id is
        // ignored by checkAndInsertSecondaryCellChangeTrigger.
        long now = System.currentTimeMillis();
        TUConnectivityState state = TUConnectionInformation.getConnectivityState(context);
        TNAT_INTERNAL_Globals.setLastConnType(state);
        TNAT_INTERNAL_Globals.setLastConnTech(TUTelephonyManager.getInstance().getActualNetworkType());
        TNAT_INTERNAL_Globals.setLastKnownConnectionId(now);
        TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(TUSDKCallbacks.getConnectivityChanged_Action())
                .putExtra(TUSDKCallbacks.getConnectivityChangedType_Extra(), state.getRepNumber())
                .putExtra(TUSDKCallbacks.getConnectivityChangedTime_Extra(), now));
        if (TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()) {
            startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange, 0);
        }
    }

    /** A change of secondary cell on the current connection is treated as a QoS trigger. */
    public static void checkAndInsertSecondaryCellChangeTrigger(TUServiceStateData data, boolean fromListener,
            long connectionId) {
        // Needs the SDK running, the id of the latest connection and a connected NR state; the
        // extra is 1 from the listener, else 0.
        if (TNAT_EXTERNAL_Globals.isRunning() && connectionId == TNAT_INTERNAL_Globals.getLastKnownConnectionId()
                && data.isNrStateConnected()) {
            startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM.OnSecondaryCellChange, fromListener ? 1 : 0);
        }
    }

    /** Passive record on app events: only a QoS trigger while the SDK runs. */
    public static void insertPassiveTestQoSandAppDataOffQueue(long time, boolean withAppData,
            TNAT_SDK_TEST_TRIGGER_ENUM trigger, long connectionId, Object extra) {
        // Only the trigger is passed on, with extra 0.
        if (TNAT_EXTERNAL_Globals.isRunning()) {
            startQOSTest(trigger, 0);
        }
    }

    /**
     * Asks for a QoS test. The test runners are not part of this build, so the request is
     * announced to the host (QoS test started action) and logged.
     */
    public static void startQOSTest(TNAT_SDK_TEST_TRIGGER_ENUM trigger, int extra) {
        Context context = TNAT_INTERNAL_Globals.getContext();
        if (context == null || !TNAT_EXTERNAL_Globals.isRunning()) {
            return;
        }
        TNAT_SDK_Logger.i(TAG, "QoS test requested: " + trigger + " (" + extra + ")");
        // The has-throughput extra is always false here.
        TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(T_StaticDefaultValues.getQosTestStartedAction())
                .putExtra(T_StaticDefaultValues.getQoSTestStartedExtraHasTp(), false));
    }

    /**
     * Queues an upload of the database file to the export URL when export is allowed on the
     * current connection; returns whether the export was queued.
     */
    public static boolean exportDB(final boolean clearDataOnExport, boolean fromPeriodic, boolean ignoreConnection) {
        final Context context = TNAT_INTERNAL_Globals.getContext();
        // && binds tighter than ||: ignoreConnection, or Wi-Fi with Wi-Fi export enabled, or
        // mobile with cellular export enabled. Ethernet counts as Wi-Fi only when configured.
        boolean allowed = ignoreConnection
                || TUConnectionInformation.isOnWifi(context, TNAT_INTERNAL_Globals.getConfiguration().enableEthernetAsWiFi)
                && TNAT_SDK_AutomationConfiguration.isExportingOnWifi()
                || TUConnectionInformation.isOnMobile(context) && TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
        if (!allowed) {
            return false;
        }
        // Returns whether the task was queued; the upload itself runs later on the network queue.
        return TUNetworkQueue_Controller.addToEndOfQueue(new Runnable() {
            @Override
            public void run() {
                boolean success = TUDBExporter.upload(context,
                        context.getDatabasePath(TNAT_DB_Tables.DATABASE_NAME),
                        TUDSCConfiguration.getATuUpdater(context).getLatestExportLogServerUrl());
                // Data is cleared only after a successful upload and when asked; the completion
                // broadcast is sent either way with the result.
                if (success && clearDataOnExport) {
                    TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
                }
                TUBroadcastManager.getInstance(context).sendBroadcast(new Intent(TUSDKCallbacks.getExportComplete_Action())
                        .putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), success));
            }
        }, TUNetworkQueue_Controller.ExportDBDataTag);
    }
}
