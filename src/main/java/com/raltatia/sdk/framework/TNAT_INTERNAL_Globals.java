/*
 * Static holder shared across the SDK, read and written through plain getters and setters. The
 * configuration and the database are built lazily from the stored context, so setContext must have
 * run before the first getConfiguration or getDbInstance, or they are built with a null context.
 * Only those two and setConfiguration are synchronized. The other fields are accessed without a
 * lock.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide SDK state: the application context, the loaded configuration, the open database,
 * the checked deployment key and the last connection seen.
 */
final class TNAT_INTERNAL_Globals {
    private static Context context;
    private static TNAT_SDK_ConfigurationContainer configuration;
    private static TNAT_DB_Helper dbHelper;
    private static String deploymentToken = "";
    private static TUConnectivityState lastConnType = TUConnectivityState.UNKNOWN;
    private static TUConnectionTechnology lastConnTech = TUConnectionTechnology.UNKNOWN;
    /**
     * Holds the default error code until a real connection id is set.
     */
    private static long lastKnownConnectionId = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * This class has no setter for it, so it keeps the NOT_PERFORMED value; the same holds for
     * appStandByBucket.
     */
    private static int lastNRBearer = TUEnums.NR_BEARER.NOT_PERFORMED.getValue();
    private static TUGooglePlayLocationServices<?> locListener;
    private static boolean registered = false;
    private static TNAT_SDK_BackgroundCheck backgroundCheck;
    private static boolean loggerInitialized = false;
    private static int appStandByBucket = TUEnums.AppStandByBucket.NOT_PERFORMED.getValue();
    private static boolean archivePending = false;
    private static boolean dataCollectionEnabled = false;

    private TNAT_INTERNAL_Globals() {
    }

    public static Context getContext() {
        return context;
    }

    static void setContext(Context value) {
        // Keeps the application context when there is one, so a passed Activity or Service is not
        // held for the process lifetime. Otherwise the given context itself is kept.
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    /** The configuration, loaded from the stored settings on first use. */
    public static synchronized TNAT_SDK_ConfigurationContainer getConfiguration() {
        // Checked under the class lock, so concurrent first calls build one container. After
        // setConfiguration(null), the next call builds a fresh one from the current settings.
        if (configuration == null) {
            configuration = new TNAT_SDK_ConfigurationContainer(context);
        }
        return configuration;
    }

    static synchronized void setConfiguration(TNAT_SDK_ConfigurationContainer value) {
        configuration = value;
    }

    /** The SDK database, opened (and its tables created) on first use. */
    public static synchronized SQLiteDatabase getDbInstance() {
        // One helper per process. getWritableDatabase opens the file and runs onCreate or
        // onUpgrade on first open or on a version change.
        if (dbHelper == null) {
            dbHelper = new TNAT_DB_Helper(context);
        }
        return dbHelper.getWritableDatabase();
    }

    public static String getDeploymentToken() {
        return deploymentToken;
    }

    public static void setDeploymentToken(String value) {
        // Null is stored as the empty string, so getDeploymentToken never returns null.
        deploymentToken = value == null ? "" : value;
    }

    public static TUConnectivityState getLastConnType() {
        return lastConnType;
    }

    static void setLastConnType(TUConnectivityState value) {
        lastConnType = value;
    }

    public static TUConnectionTechnology getLastConnTech() {
        return lastConnTech;
    }

    static void setLastConnTech(TUConnectionTechnology value) {
        lastConnTech = value;
    }

    public static long getLastKnownConnectionId() {
        return lastKnownConnectionId;
    }

    static void setLastKnownConnectionId(long value) {
        lastKnownConnectionId = value;
    }

    public static int getLastNRBearer() {
        return lastNRBearer;
    }

    public static TUGooglePlayLocationServices<?> getLocListener() {
        return locListener;
    }

    public static void setLocListener(TUGooglePlayLocationServices<?> value) {
        locListener = value;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void registerSDK(boolean value) {
        registered = value;
    }

    static TNAT_SDK_BackgroundCheck getBackgroundCheck() {
        // Created lazily without a lock. After setBackgroundCheckToNull, the next call creates a
        // fresh instance.
        if (backgroundCheck == null) {
            backgroundCheck = new TNAT_SDK_BackgroundCheck();
        }
        return backgroundCheck;
    }

    public static void setBackgroundCheckToNull() {
        backgroundCheck = null;
    }

    public static boolean isLoggerInitialized() {
        return loggerInitialized;
    }

    static void setLoggerInitialized(boolean value) {
        loggerInitialized = value;
    }

    /** True only inside the SDK's own unit tests; the host never sets it. */
    public static boolean isJUnitTest() {
        return false;
    }

    public static int getAppStandByBucket() {
        return appStandByBucket;
    }

    public static void setIsArchivePending(boolean value) {
        archivePending = value;
    }

    public static void setIsDataCollectionEnabled(boolean value) {
        dataCollectionEnabled = value;
    }
}
