/*
 * Stores SDK state in two Android SharedPreferences files whose names are built from the app
 * package name. One is a configuration file for this SDK's own values. The other is a multi-SDK
 * file that every integration in the same app reads and writes. The typed getters and setters all
 * go through getValueFromPreferenceKey, setValueFromPreferenceKey or their boolean/long variants,
 * where a null file name selects the configuration file. Lists of SDK ids are stored as
 * comma-separated strings and converted with getArrayListFromString and turnListToCSV.
 * isSDKTopPriority reads only the sorted list, which is written only by
 * addSortedPriorityListToPreference, so it reflects the attempt and priority lists as of the last
 * updateSortedPriorityList call. Chipset and SIM details are cached in static fields after their
 * first lookup.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collection;

/**
 * All members are static, so the public constructor creates an object with no state of its own.
 */
class TUConfiguration {
    /**
     * Key in the multi-SDK file, read by getSDKApiKey and written by setSDKApiKey.
     */
    public static final String API_KEY = "com.default.apikey";

    /**
     * Configuration-file key for the DSC hash; getLastDSCHash returns the default not-performed
     * code when this key is absent.
     */
    public static final String sharedPreferencesDscHash = "dev_config_1";
    public static final String sharedPreferenceCurrentMonthlyCellUsageKey =
            "CurrentMonthlyCellUsage";
    public static final String sharedPreferenceCurrentMonthlyWifiUsageKey =
            "w_limit_0";
    public static final String sharedPreferenceCurrentMonthlyCellUsageVIDEOKey =
            "CurrentMonthlyCellUsageVIDEO";
    public static final String sharedPreferenceLastAPIKey = "lastApiKey";
    public static final String sharedPreferenceCurrentMonthlyWifiUsageVIDEOKey =
            "w_limit_1";
    public static final String sharedPreferenceDeviceID = "DeviceID";
    public static final String sharedPreferencesLastCellReportTime =
            "sharedPreferencesLastCellReportTime";
    public static final String sharedPreferenceSDKInstallTime =
            "com.default.SDK_INSTALL_TIME";
    public static final String sharedPreferencePendingExportLogs =
            "sharedPreferencePendingExportLogs";
    public static final String sharedPreferenceInitializingSDK =
            "InitializingSDKPref";
    public static final String sharedPreferenceLastRunningSDKId =
            "LastRunningSDKIdPref";
    public static final String sharedPreferenceLastRunningSDKName =
            "LastRunningSDKNamePref";
    public static final String sharedPreferenceLastFailTime =
            "com.default.Last_SDK_Fail_Time";
    public static final String sharedPreferenceInitSDKIdList =
            "InitializationSDKIdList";
    public static final String sharedPreferencePrioritySDKIdList =
            "PrioritySDKIdList";
    public static final String sharedPreferenceSortedPriorityIdList =
            "SortedPriorityIdList";
    /**
     * Key in the multi-SDK file, so any integration sharing the app package sees the same referrer
     * value.
     */
    public static final String REFERRER_KEY = "com.default.r1";
    public static final String sharedPreferencesLastDailyCheckinTime =
            "sharedPreferencesLastDailyCheckinTime";
    public static final String sharedPreferenceDeploymentKeyCheckTimeInSec =
            "DK_LAST_TIME";
    /**
     * 172800000 ms is 48 hours.
     */
    public static final int MILLISECONDS_TO_RECHECK_CONFIG = 172800000;
    public static final String sharedPreferenceDeploymentKeyChecked =
            "DeploymentKey";
    /**
     * Configuration-file key that backs the static chipset cache filled by getDeviceChipsetInfo.
     */
    public static final String sharedPreferencesChipset = "dev_config_0";
    public static final String sharedPreferencesLastWiFiReportTime =
            "sharedPreferencesLastWiFiReportTime";
    /**
     * Stored in the multi-SDK file as the string "true" or "false", not as a SharedPreferences
     * boolean, so it must be read through getValueFromPreferenceKey.
     */
    public static final String DATA_COLLECTION_ENABLED = "com.default.dce";

    public static final String sharedPreferenceHasErrorInLogs =
            "GetHasErrorInLogs";
    public static final String sharedPreferencesStringParam = "app_config0";
    public static final String sharedPreferenceDeviceIDCreationDate =
            "DeviceCreationDate";

    public static final String sharedPreferenceDKValidationRetryAttempts =
            "DKRetryAttempts";

    public static final String sharedPreferenceDeploymentKeyExplicitlyFailed =
            "GetDKExpired";

    public static final String sharedPreferenceLastFileHash = "export_hash";
    public static final String sharedPreferenceLastRunningSDKBehaviorTime =
            "LAST_RUNNING_SDK_BEHAVIOR_TIME";
    public static final String sharedPreferenceTimeToleranceFailure =
            "TimeToleranceFailure";

    public static final String sharedPreferenceGetDKExpirationTime =
            "GetDKExpirationTime";

    public static final String sharedPreferenceMonthlyActiveTestQuotaStartTimeKey =
            "MonthlyCellQuotaStartTime";

    public static final String sharedPreferenceGetDKFromKeyRetryAttempts =
            "GetDKFromKeyRetryAttempts";

    public static final String sharedPreferenceMonthlyQuotaVIDEOStartTimeKey =
            "MonthlyCellQuotaVidStartTime";

    public static final String sharedPreferenceSDKVersion = "sdk_vrs";

    /**
     * Written as a long through setLongForPreferenceKey; SharedPreferences throws
     * ClassCastException if this key is read back with getString.
     */
    public static final String sharedPreferenceAppStateTimeKey =
            "dev_config_3";

    public static final String sharedPreferenceDSCExpiryTimeKey =
            "LastDSCExpiryTime";

    /**
     * Configuration-file key read by getLastRetrievedDK and written by setLastRetrievedDK.
     */
    public static final String sharedPreferenceDeploymentKeyRetrieved =
            "lastKnownDKKey";

    public static final String sharedPreferenceSignatureKey =
            "LastSuccessfulDSCSignature";

    @Deprecated
    public static final String sharedPreferenceAppSDKTargetVersion =
            "AppSDKTargetVersion";

    @Deprecated
    public static final String sharedPreferenceVersionNameAndCode =
            "VersionNameAndVersionCode";

    /*
     * Suffix of the configuration preference file name, appended to the
     * application package name.
     * */
    private static final String sharedPreferenceConfigFile = ":Configuration";

    /*
     * Suffix of the preference file name holding the values shared between
     * SDK integrations, appended to the application package name.
     * */
    private static final String sharedPreferenceMultiSDKFile =
            "MultiSDKPrefsFileName";
    private static final long defaultDeviceIDRefreshFrequency = 1440;
    private static final String TAG = TUConfiguration.class.getSimpleName();
    /**
     * Null means the value has not been loaded in this process yet; after that it is returned
     * without touching preferences.
     */
    private static String chipset;
    /**
     * Created lazily by getSimConfiguration and replaced whenever setSimConfiguration is called.
     */
    private static TUSimManager simConfiguration;

    public TUConfiguration() {}

    public static void checkForSDKIDMigration(Context context) {
        // Migration is considered only when the running SDK id equals the id from getCSDKId. The
        // class name is decoded from a fixed string, and if that class cannot be loaded, the
        // recorded init details are wiped.
        if (TNAT_SDK_SystemConfiguration.getSdkId() == TNAT_SDK_SystemConfiguration.getCSDKId()) {
            try {
                Class.forName(TUConversions.decodeToString("Y29tLnR1dGVsYXRlY2hub2xvZ2llcy5zZGsuZnJhbWV3b3JrLlR1dGVsYVNES1N0YW5kYXJk"));
            }
            catch (Exception e) {
                // Class not found
                wipeInitDetailsIfPresent(context);
            }
        }
    }

    /**
     * Treats the stored last-run SDK name as a class name. If that class is missing from the app,
     * the shared init-attempt list and the name are cleared so later priority checks do not wait
     * for an absent SDK.
     */
    public static void checkIfPrioritySDKAvailable(Context context) {
        String sdkName = getLastRunSDKNameFromPreference(context);
        // Both a missing value and the "" written at 153 end here, so the class lookup only runs
        // for a real name.
        if (sdkName == null || sdkName.equals("")) {
            return;
        }

        try {
            Class.forName(sdkName);
        } catch (Exception e) {
            // If last run SDK is not detected, clear the init details.
            setSDKInitAttemptList(context, new ArrayList<>());
            // Stores "" rather than removing the key, which the empty check at 144 relies on.
            setLastRunSDKNameFromPreference(context, "");
        }
    }


    /**
     * commit writes synchronously and clears only the configuration file; the multi-SDK file keeps
     * its values.
     */
    public static void clearConfigurationPreferences(Context context) {
        context.getSharedPreferences(getConfigurationPreferenceFileName(context),
                Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Keeps the order of the priority list but only the ids that also appear in the attempt list.
     * Example: priorities "7,4,9" and attempts "4,7" give ["7","4"].
     */
    public static ArrayList<String> createSortedPriorityList(Context context) {
        ArrayList<String> sdksTried = getSDKInitAttemptList(context);
        Collection<String> priorities = getPriorityList(context);

        // retainAll removes entries in place and keeps the survivors in priority order; duplicates
        // in the priority list survive if their id was attempted.
        priorities.retainAll(sdksTried);

        return new ArrayList<>(priorities);
    }

    /**
     * Never returns null. A null input or empty text gives an empty list, and entries are not
     * trimmed, so "4, 7" yields "4" and " 7".
     */
    public static ArrayList<String> getArrayListFromString(String string) {
        ArrayList<String> arrayList = new ArrayList<>();

        if (string == null) {
            return arrayList;
        }

        // String.split drops trailing empty pieces, so "4,7," gives two entries and "," gives a
        // zero-length array, which falls through to an empty result.
        String[] splitList = string.split(",");

        // "" splits into one empty element, which is treated as no ids instead of a single blank
        // id.
        if (splitList.length == 1 && splitList[0].equals("")) {
            return arrayList;
        }

        for (String sdkId : splitList) {
            arrayList.add(sdkId);
        }

        return arrayList;
    }

    public static boolean getBooleanForPreferenceKey(Context context,
                                                     String key) {
        // A null context reads as false, the same as a missing key.
        if (context == null) return false;

        SharedPreferences prefs;

        prefs = context.getSharedPreferences(
                getConfigurationPreferenceFileName(context),
                Context.MODE_PRIVATE);

        boolean returnVal = prefs.getBoolean(key, false);

        return returnVal;
    }

    /**
     * A null context gives "", which callers use as a file name without further checks.
     */
    public static String getConfigurationPreferenceFileName(Context context) {
        if (context == null) {
            return "";
        }

        return context.getPackageName() + sharedPreferenceConfigFile;
    }

    private static String getDeviceChipsetPreference(Context context) {
        return getValueFromPreferenceKey(context, sharedPreferencesChipset);
    }

    /**
     * A missing value counts as disabled.
     */
    public static boolean getDataCollectionEnabled(Context context) {
        String dataCollectionEnabledString = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), DATA_COLLECTION_ENABLED);
        if (dataCollectionEnabledString == null) {
            return false;
        } else {
            // Boolean.valueOf ignores case, and any text other than "true" gives false.
            return Boolean.valueOf(dataCollectionEnabledString);
        }
    }

    public static long getDefaultDeviceIDRefreshFrequency() {
        return defaultDeviceIDRefreshFrequency;
    }

    /**
     * Checks the static cache, then the stored preference, then the device. Only the device lookup
     * writes the preference, so later processes read the stored value instead.
     */
    public static String getDeviceChipsetInfo(Context context) {
        if (chipset == null) {
            chipset = getDeviceChipsetPreference(context);
            if (chipset == null) {
                // If this returns null, the cache stays empty and the whole lookup repeats on the
                // next call.
                String chipset_comp = TUDeviceInfo.getChipset();
                setDeviceChipsetPreference(context, chipset_comp);
                chipset = chipset_comp;
            }
        }
        return chipset;
    }

    /**
     * Returns -1 when nothing is stored. Integer.parseInt throws NumberFormatException if the
     * stored text is not a whole number.
     */
    public static int getIdOfInitializingSDK(Context context) {
        String id = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceInitializingSDK);

        if (id == null) {
            return -1;
        }

        // Values are written by setInitializingSDKId through String.valueOf, so they normally
        // parse back to the same int.
        return Integer.parseInt(id);
    }

    public static int getIdOfLastRunningSDK(Context context) {
        String id = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastRunningSDKId);

        if (id == null) {
            return -1;
        }

        return Integer.parseInt(id);
    }

    /**
     * The default not-performed code separates "never stored" from a stored null, which
     * setLastDSCHash replaces with the error code.
     */
    public static String getLastDSCHash(Context context) {
        String hash = getValueFromPreferenceKey(context,
                sharedPreferencesDscHash);
        if (hash == null) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        } else {
            return hash;
        }
    }

    public static String getLastRunSDKNameFromPreference(Context context) {
        return getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), TUConfiguration.sharedPreferenceLastRunningSDKName);
    }

    public static String getLastTimeThisSDKFailedInit(Context context) {
        return getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastFailTime);
    }

    /**
     * Returns -1 when absent; a stored value that is not numeric makes Long.parseLong throw.
     */
    public static long getLastTopSDKBehaviourTime(Context context) {
        String time = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastRunningSDKBehaviorTime);

        if (time == null) {
            return -1;
        }

        return Long.parseLong(time);
    }

    /**
     * Returns 0 both for a null context and for a missing key, so a stored 0 cannot be told apart
     * from no value.
     */
    public static long getLongForPreferenceKey(Context context, String key) {
        if (context == null) return 0;

        SharedPreferences prefs;

        prefs = context.getSharedPreferences(
                getConfigurationPreferenceFileName(context),
                Context.MODE_PRIVATE);

        long returnVal = prefs.getLong(key, 0);

        return returnVal;
    }

    public static String getMultiSDKPreferenceFileName(Context context) {
        if (context == null) {
            return "";
        }

        return context.getPackageName() + sharedPreferenceMultiSDKFile;
    }

    public static ArrayList<String> getPriorityList(Context context) {
        String priorities = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferencePrioritySDKIdList);

        return getArrayListFromString(priorities);
    }

    public static ArrayList<String> getSDKInitAttemptList(Context context) {
        String initAttempts = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceInitSDKIdList);

        return getArrayListFromString(initAttempts);
    }

    /**
     * Returns 0 when the key is missing or reading fails. The Long.valueOf conversion is outside
     * the try, so text that is not numeric throws to the caller.
     */
    public static Long getSDKInstallTime(Context context) {
        String time;
        try {
            time = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceSDKInstallTime);

            if (time == null) {
                return 0l;
            }

        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Error getting SDK Install time: " + e.getMessage());
            return 0l;
        }

        return Long.valueOf(time);
    }

    /**
     * Builds the SIM manager on first use with the given context; later calls reuse it even if
     * they pass a different context.
     */
    public static TUSimManager getSimConfiguration(Context context) {
        if (simConfiguration == null) {
            setSimConfiguration(context);
        }
        return simConfiguration;
    }

    public static ArrayList<String> getSortedPriorityList(Context context) {
        String priorities = getValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceSortedPriorityIdList);

        return getArrayListFromString(priorities);
    }

    public static String getValueFromPreferenceKey(Context context, String key) {
        return getValueFromPreferenceKey(context, null, key);
    }

    /**
     * Core reader. It returns null for a null context or a missing key. SharedPreferences throws
     * ClassCastException if the key holds a non-string, for example the long written at
     * setLastAppStateTime.
     */
    public static String getValueFromPreferenceKey(Context context, String fileName, String key) {
        if (context == null) {
            return null;
        }

        // A null file name selects the configuration preference file
        SharedPreferences prefs = context.getSharedPreferences(
                fileName == null ? getConfigurationPreferenceFileName(context) : fileName,
                Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }

    /**
     * Acts only when the init-attempt list contains the default SDK id. It then clears the attempt
     * list and last-run name, carries over any legacy location, and turns the service off through
     * the application context.
     */
    private static void wipeInitDetailsIfPresent(Context context) {
        ArrayList<String> allInits = getSDKInitAttemptList(context);
        if (allInits != null) {
            String defaultSDKID = String.valueOf(TNAT_SDK_SystemConfiguration.getDefaultSdkId());
            // The ids are compared as strings because the list is stored as comma-separated text.
            if (allInits.contains(defaultSDKID)) {
                setSDKInitAttemptList(context, new ArrayList<>());
                setLastRunSDKNameFromPreference(context, "");
                moveStaleLocationIfAvailable(context);

                TUUtilityFunctions.turnOffService(context.getApplicationContext(), false);
            }

        }
    }


    public static boolean isEnvironmentCompatibleWithSDK() {
        try {
            if (LocationServices.API != null) {
                return true;
            }
        } catch (Exception e) {
            System.out.println("com.google.android.gms.location" +
                    ".LocationServices NOT AVAILABLE.");
            return false;
        }

        return true;
    }

    /**
     * Decides from the stored sorted list, which updateSortedPriorityList must have refreshed.
     * Example: an empty list with last-running 3 and initializing 5 gives false; an empty list
     * with last-running -1 gives true; a list ["4","7"] gives true only for id 4.
     */
    public static boolean isSDKTopPriority(Context context, int idOfInitializingSDK, int idOfLastRunningSDK) {
        ArrayList<String> priorities = getSortedPriorityList(context);

        // When no sorted priorities exist, a different SDK that ran before keeps precedence over
        // the one now starting.
        if (priorities.isEmpty() && idOfLastRunningSDK != -1
                && idOfInitializingSDK != idOfLastRunningSDK) {
            return false;
        }

        // With an empty list this is reached only when no SDK ran before or the same id ran last.
        if ((priorities.isEmpty() || priorities.get(0).equals(String.valueOf(idOfInitializingSDK)))) {
            return true;
        }

        return false;
    }

    // In case of SDK Migration we want to copy the stale location to the
    // new, here.
    public static void moveStaleLocationIfAvailable(Context context) {

        //Check permissions
        if (!TUUtilityFunctions.checkLocationPermissionAvailability(context)) {
            // Without location permission, nothing is copied or removed.
            return;
        }

        //Check currently saved location
        if (TNAT_SDK_LocationConfiguration.getLastKnownLocation(context) != null) {
            // A current location already exists and takes precedence, so the legacy value is left
            // untouched.
            return;
        }

        //Check for any available stale location (that's not also current, because we know we don't have that).
        String legacyLocation = TNAT_SDK_LocationConfiguration.getLegacyLastKnownLocation(context);

        // No legacy location exists, so there is nothing to move.
        if (legacyLocation == null) {
            return;
        }

        //Write it to current preference
        TNAT_SDK_LocationConfiguration.setLastKnownLocation(context, legacyLocation);

        //Remove stale value
        removeValueFromPreferenceKey(context, TNAT_INTERNAL_Preference.getNATSDKPreferenceFile(), "loc_8");
    }

    public static void removeValueFromPreferenceKey(Context context, String key) {
        removeValueFromPreferenceKey(context, null, key);
    }

    /**
     * Unlike the readers, this has no null-context guard, so the context must be non-null.
     */
    public static void removeValueFromPreferenceKey(Context context, String fileName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                fileName == null ? getConfigurationPreferenceFileName(context) : fileName,
                Context.MODE_PRIVATE);

        // Writes only when the key exists, so removing an absent key costs no disk commit.
        if (prefs.contains(key)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(key);
            prefsEditor.commit();
        }
    }

    /**
     * A null context makes this a no-op; commit writes synchronously and its result is ignored.
     */
    public static void setBooleanForPreferenceKey(Context context, String key, boolean value) {
        if (context == null) return;

        SharedPreferences prefs;

        prefs = context.getSharedPreferences(
                getConfigurationPreferenceFileName(context),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    /**
     * Updates the in-memory global flag first and then persists it as a string in the multi-SDK
     * file, so both stay in step for later readers.
     */
    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        TNAT_INTERNAL_Globals.setIsDataCollectionEnabled(enabled);
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), DATA_COLLECTION_ENABLED,
                String.valueOf(enabled));
    }

    public static void setIdOfLastRunningSDK(Context context, int id) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastRunningSDKId, String.valueOf(id));
    }

    public static void setInitializingSDKId(Context context, int id) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceInitializingSDK, String.valueOf(id));
    }

    /**
     * A null value is stored as the default error code instead of null, so getLastDSCHash can tell
     * a failed hash from a missing one.
     */
    public static void setLastDSCHash(Context context, String value) {
        if (value == null) {
            value = T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        setValueFromPreferenceKey(context, sharedPreferencesDscHash, value);
    }

    public static void setLastRunSDKNameFromPreference(Context context, String sdkId) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastRunningSDKName, sdkId);
    }

    public static void setLastTimeThisSDKFailedInit(Context context, String time) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastFailTime, time);
    }

    public static void setLastTopSDKBehaviourTime(Context context, long time) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceLastRunningSDKBehaviorTime, String.valueOf(time));
    }

    public static void setLongForPreferenceKey(Context context, String key, long value) {
        if (context == null) return;

        SharedPreferences prefs;

        prefs = context.getSharedPreferences(
                getConfigurationPreferenceFileName(context),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    /**
     * Converts the list to comma-separated text first; the list must not be null, because
     * turnListToCSV iterates it.
     */
    public static void setSDKInitAttemptList(Context context, ArrayList<String> sdks) {
        String sdkIdString = turnListToCSV(sdks);
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceInitSDKIdList, sdkIdString);
    }

    public static void setSDKInstallTime(Context context, long time) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceSDKInstallTime, String.valueOf(time));
    }

    public static void setValueFromPreferenceKey(Context context, String key, String value) {
        setValueFromPreferenceKey(context, null, key, value);
    }

    /**
     * Core writer. It does nothing for a null context, and a null file name targets the
     * configuration file.
     */
    public static void setValueFromPreferenceKey(Context context, String fileName, String key, String value) {
        if (context == null) return;

        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                fileName == null ? getConfigurationPreferenceFileName(context) : fileName,
                Context.MODE_PRIVATE).edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    /**
     * Joins the ids with commas and no spaces, as the inverse of getArrayListFromString. Example:
     * ["7","4"] becomes "7,4", and an empty list becomes "".
     */
    public static String turnListToCSV(ArrayList<String> sdkIds) {
        String sdkIdString = "";
        boolean first = true;

        for (String id : sdkIds) {
            if (first) {
                sdkIdString = id;
                first = false;
            } else {
                sdkIdString = sdkIdString + "," + id;
            }
        }

        return sdkIdString;
    }

    /**
     * Recomputes the sorted list from the stored attempt and priority lists and saves it, which is
     * the only way isSDKTopPriority sees changes to those lists.
     */
    public static void updateSortedPriorityList(Context context) {
        ArrayList<String> prioritySortedInitSdkIdList = TUConfiguration.createSortedPriorityList(context);

        String prioritySortedInitSdkIdString =
                TUConfiguration.turnListToCSV(prioritySortedInitSdkIdList);

        addSortedPriorityListToPreference(context, prioritySortedInitSdkIdString);
    }

    public static void addSortedPriorityListToPreference(Context context, String sdkIdString) {
        setValueFromPreferenceKey(context, getMultiSDKPreferenceFileName(context), sharedPreferenceSortedPriorityIdList, sdkIdString);
    }

    public static String getAllSIMInformation(Context context) {
        return getSimConfiguration(context).getAllSIM();
    }

    public static TU_SIM_Config getDataSIM(Context context) {
        return getSimConfiguration(context).getDataSIM();
    }

    public static int getSlotCount(Context context) {
        return getSimConfiguration(context).getSlotCount();
    }

    /**
     * Counts as multi-SIM only when more than one SIM is active, whatever the slot count is.
     */
    public static boolean isMultiSimActive(Context context) {
        return getSimConfiguration(context).getActiveSimCount() > 1;
    }

    /**
     * getCheckedDeploymentKey
     *
     * @param context current application context
     * @return returns the current checked deployment key.
     */
    public static String getCheckedDeploymentKey(Context context) {
        return TUConfiguration.getValueFromPreferenceKey(context,
                TUConfiguration.sharedPreferenceDeploymentKeyChecked);
    }

    private static void setDeviceChipsetPreference(Context context,
                                                   String chipset) {
        setValueFromPreferenceKey(context, sharedPreferencesChipset, chipset);
    }

    /**
     * setCheckedDeploymentKey
     *
     * @param context Application Context
     * @param key     Checked Deployment Key
     */
    public static void setCheckedDeploymentKey(Context context, String key) {
        setValueFromPreferenceKey(
                context,
                TUConfiguration.sharedPreferenceDeploymentKeyChecked,
                key);
    }

    public static String getSDKReferrer(Context ctx) {
        return getValueFromPreferenceKey(ctx, getMultiSDKPreferenceFileName(ctx), REFERRER_KEY);
    }

    public static void setSDKReferrer(Context ctx, String referrer) {
        setValueFromPreferenceKey(ctx, getMultiSDKPreferenceFileName(ctx), REFERRER_KEY, referrer);
    }

    /**
     * Replaces any cached manager, so callers can refresh SIM data after the SIM state changes.
     */
    public static void setSimConfiguration(Context context) {
        simConfiguration = new TUSimManager(context);
    }

    /**
     * Uses the global context instead of a parameter, and stores a long in the configuration file.
     */
    public static void setLastAppStateTime(long timeValue) {
        setLongForPreferenceKey(
                TNAT_INTERNAL_Globals.getContext(),
                TUConfiguration.sharedPreferenceAppStateTimeKey,
                timeValue
        );
    }

    /**
     * getLastRetrievedDK
     *
     * @param context Application Context
     * @return the last retrieved deployment key, or null if none is stored
     */
    public static String getLastRetrievedDK(Context context) {
        return TUConfiguration.getValueFromPreferenceKey(
                context, TUConfiguration.sharedPreferenceDeploymentKeyRetrieved);
    }

    /**
     * setLastRetrievedDK
     *
     * @param context Application Context
     * @param key     Deployment Key retrieved
     */
    public static void setLastRetrievedDK(Context context, String key) {
        TUConfiguration.setValueFromPreferenceKey(
                context, TUConfiguration.sharedPreferenceDeploymentKeyRetrieved, key);
    }

    /**
     * getLastUsedAPIKey
     *
     * @param context Application Context
     * @return the last used api key
     */
    public static String getLastUsedAPIKey(Context context) {
        return TUConfiguration.getValueFromPreferenceKey(context, sharedPreferenceLastAPIKey);
    }

    /**
     * setLastUsedAPIKey
     *
     * @param context        Application Context
     * @param lastUsedapiKey api key last used
     */
    public static void setLastUsedAPIKey(Context context, String lastUsedapiKey) {
        TUConfiguration.setValueFromPreferenceKey(
                context, sharedPreferenceLastAPIKey, lastUsedapiKey);
    }

    /**
     * getSDKApiKey
     *
     * @param ctx Application Context
     * @return sdk api key
     */
    public static String getSDKApiKey(Context ctx) {
        // Read from the multi-SDK file, so one stored key serves every integration in the app.
        return getValueFromPreferenceKey(ctx, getMultiSDKPreferenceFileName(ctx), API_KEY);
    }

    /**
     * setSDKApiKey
     *
     * @param ctx    Application Context
     * @param apiKey api key to set
     */
    public static void setSDKApiKey(Context ctx, String apiKey) {
        setValueFromPreferenceKey(ctx, getMultiSDKPreferenceFileName(ctx), API_KEY, apiKey);
    }

}
