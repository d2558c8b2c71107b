/*
 * Keeps the SDK's persistent state in one private SharedPreferences file: export bookkeeping,
 * database and archiving flags, the kill flag, error-period counters, test counters, the run state
 * and a resettable id. The typed getters and setters open the file on every call. On a null
 * context or any exception they fall back to the default (or false or 0), raise the logger's
 * preference-error flag and log the failure. The named accessors below them only bind a fixed key
 * to one of those typed helpers. Lists are stored as JSON strings. The install timestamp is kept
 * by TUConfiguration and only floored here.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

class TNAT_INTERNAL_Preference {
    /**
     * Tag passed to every error logged by this class; it is public and not final, so other code
     * can reassign it.
     */
    public static String TAG = "TNAT_INTERNAL_Pref";

    /**
     * Values stored under SDK_STATE by setSDKRunStatus; getSDKStatus returns SDK_STATE_NOT_STARTED
     * when nothing has been stored yet.
     */
    public static final String SDK_STATE_STARTED = "STARTED";
    public static final String SDK_STATE_STARTING = "STARTING";
    public static final String SDK_STATE_STOP = "STOP";
    public static final String SDK_STATE_NOT_STARTED = "NOT_STARTED";

    /**
     * Name of the single preference file behind every key in this class; clearNATDSCPreferences
     * wipes all of them at once.
     */
    private static final String PREFERENCE_FILE = "TUConfigurationV2";

    private static final String ARCHIVING_IN_PROGRESS = "ARCHIVING_IN_PROGRESS";

    private static final String LAST_EXPORT_TIME_PREFERENCE = "Last_Export_Time";
    private static final String LAST_DK_CHECK_TIME_PREFERENCE = "LAST_DK_CHECK_TIME_PREFERENCE";
    private static final String passiveTestCounter = "passiveTestCounter";
    private static final String locationThroughputTestCounter = "locationThroughputTestCounter";
    private static final String locationServerResponseTestCounter = "locationServerResponseTestCounter";

    private static final String LAST_EXPORT_ATTEMPT = "Last_Export_Attempt";

    private static final String PENDING_EXPORT = "Pending_Export";
    private static final String LAST_EXPORT_FAILED =  "LAST_EXPORT_FAILED";
    private static final String FIRST_SUCCESS_EXPORT_AFTER_FAIL = "FIRST_SUCCESS_EXPORT_AFTER_FAIL";

    private static final String SDK_STATE = "tut_sdk_state";
    private static final String RESETTABLE_ID = "dev_config_r1";

    private static final String DB_FAILURE_PREFERENCE = "tut:DB_FAILURE_PREFERENCE";
    private static final String DB_CLEANUP_PENDING_PREFERENCE = "tut:DB_CLEANUP_PENDING_PREFERENCE";
    private static final String errorCount = "tut_Error_Count_In_Period";
    private static final String errorPeriodStartTime = "tut_Error_Period_StartTime";
    private static final String killSwitchFlag = "tut_Kill_Switch_Activated";

    public TNAT_INTERNAL_Preference() {}

    /**
     * Variant with no default, used by the flag getters: it yields false when the context is null,
     * when the key is absent, or when the read throws, for example if the key holds a non-boolean
     * value.
     */
    private static boolean getNATBooleanPreference(Context context, String prefName) {
        if (context == null) {
            return false;
        }

        boolean result = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getBoolean(prefName, false);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Same read as the private overload, except the caller's default is returned for a null
     * context, an absent key or a failed read.
     */
    public static boolean getNATBooleanPreference(Context context, String prefName, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        boolean result = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getBoolean(prefName, defaultValue);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Yields 0 for a null context, an absent key or a failed read, and logs the failure through
     * the low error code rather than e().
     */
    private static int getNATIntPreference(Context context, String prefName) {
        if (context == null) {
            return 0;
        }

        int result = 0;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getInt(prefName, 0);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Caller-supplied default version of the int read; getErrorCount uses it so that an empty
     * store yields the configured daily default instead of 0.
     */
    public static int getNATIntPreference(Context context, String prefName, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        int result = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getInt(prefName, defaultValue);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Yields 0L when the context is null, the key is missing or the read fails; the time and
     * counter getters rely on this zero to mean "never recorded".
     */
    public static long getNATLongPreference(Context context, String prefName) {
        if (context == null) {
            return 0L;
        }

        long result = 0L;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getLong(prefName, 0L);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Same long read, but with a caller default that is used for a null context, an absent key or
     * a failed read.
     */
    public static long getNATLongPreference(Context context, String prefName, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        long result = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getLong(prefName, defaultValue);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Returns the stored string, or defaultValue for a null context, an absent key or a failed
     * read; the failure message includes that default.
     */
    public static String getNATStringPreference(Context context, String prefName, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        String result = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            result = settings.getString(prefName, defaultValue);
        } catch (Exception e) {
            String errMsg = "Error getting the " + prefName + " preference. " +
                            defaultValue + " will be used as the supplied default instead.";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
        }

        return result;
    }

    /**
     * Reads a JSON string and converts it with TUUtilityFunctions.getLocationArrayFromJSONString.
     * The default is returned for a null context, a missing key, an empty array or any parse
     * error. For example, a stored "[]" yields defaultValue, not an empty list.
     */
    public static ArrayList<Double[]> getNATArrayListDoubleArrayPreference(Context context, String arrayName, ArrayList<Double[]> defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        ArrayList<Double[]> decArrayList;

        try {
            SharedPreferences prefs = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            String jsonLocationsString = prefs.getString(arrayName, null);

            // Looking up with a null fallback lets an absent key be told apart from a stored value
            // before any JSON parsing happens.
            if (jsonLocationsString == null) {
                return defaultValue;
            }

            JSONArray array = new JSONArray(jsonLocationsString);

            // Stored empty arrays count as unset, which is the case for what
            // setNATArrayListDoubleArrayPreference writes for an empty list.
            if (array.length() == 0) {
                return defaultValue;
            }

            decArrayList = TUUtilityFunctions.getLocationArrayFromJSONString(array);
        } catch (Exception e) {
            String errMsg = "Error getting the " + arrayName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);

            decArrayList = defaultValue;
        }

        return decArrayList;
    }

    /**
     * The default list is serialized to JSON and used as the getString fallback. An absent key
     * therefore goes through the same parse step and returns a list rebuilt from the default, not
     * the default object itself. Only a thrown exception returns defaultValue unchanged.
     */
    public static ArrayList<String> getNATArrayListStringPreference(Context context, String arrayName, ArrayList<String> defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        ArrayList<String> stringArrayList;

        try {
            JSONArray defaultArray = new JSONArray(defaultValue);
            String defaultArrayString = defaultArray.toString();
            SharedPreferences prefs = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            String jsonLocationsString = prefs.getString(arrayName, defaultArrayString);
            JSONArray array = new JSONArray(jsonLocationsString);
            stringArrayList = TUUtilityFunctions.getArrayFromJSONString(array);
        } catch (Exception e) {
            String errMsg = "Error getting the " + arrayName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);

            stringArrayList = defaultValue;
        }

        return stringArrayList;
    }

    /**
     * Returns the install time in seconds, floored to a multiple of the configured
     * tutFloorInstallInSeconds when that is positive. It returns the default error code when no
     * install time is stored or when flooring yields zero.
     */
    public static long getSDKInstallTimestamp(Context context) {
        long timestampSeconds = TUConfiguration.getSDKInstallTime(context);
        if (timestampSeconds <= 0) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        long sdkInstalledFloor = TNAT_INTERNAL_Globals.getConfiguration().tutFloorInstallInSeconds;
        if (sdkInstalledFloor > 0) {
            // Integer division rounds down; with a floor of 3600, a timestamp of 7300 becomes 2 *
            // 3600 = 7200.
            timestampSeconds = (timestampSeconds / sdkInstalledFloor) * sdkInstalledFloor;
        }

        // Flooring can produce zero when the timestamp is smaller than the floor; with a floor of
        // 3600, a timestamp of 1000 becomes 0 and returns the error code.
        if (timestampSeconds == 0) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        return timestampSeconds;
    }


    /**
     * Serializes the list to a JSON string and commits it. An empty list is stored as "[]", which
     * the matching getter treats as unset. Any exception, including a null list, returns false
     * without writing anything.
     */
    public static boolean setNATArrayListDoubleArrayPreference(Context context, String arrayName, ArrayList<Double[]> array) {
        if(context == null) {
            return false;
        }

        try {
            JSONArray json = new JSONArray();

            if (array.size() != 0) {
                json = new JSONArray(array);

                Object firstArrayObject = json.get(0);
                if(String.valueOf(firstArrayObject).contains("Double")){
                    // This is a double[] and we need to save it as a double, not a string!!
                    json = new JSONArray();

                    // Only indices 0 to 3 of each entry are kept. An entry shorter than four
                    // elements throws, which the catch turns into a false return with nothing
                    // written.
                    for (Double[] decimalArray : array) {
                        JSONArray latLonActiveArray = new JSONArray();
                        latLonActiveArray.put(decimalArray[0]);
                        latLonActiveArray.put(decimalArray[1]);
                        latLonActiveArray.put(decimalArray[2]);
                        latLonActiveArray.put(decimalArray[3]);
                        json.put(latLonActiveArray);
                    }
                }

            }

            String jsonString = json.toString();

            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();

            editor.putString(arrayName, jsonString);
            // commit writes synchronously; its own boolean result is ignored, so the method
            // reports true whenever no exception was thrown.
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + arrayName + " Preference with: " + array;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
            return false;
        }
        return true;
    }

    public static boolean setNATArrayListStringPreference(Context context, String arrayName, ArrayList<String> array) {
        if(context == null) {
            return false;
        }

        // The JSON conversion sits outside the try block, so only the preference write below is
        // covered by the catch and the false return.
        JSONArray json = new JSONArray(array);
        String jsonString = json.toString();

        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();

            editor.putString(arrayName, jsonString);
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + arrayName + " Preference with: " + array;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null context or a thrown exception, and true otherwise, even if the
     * synchronous commit itself reports failure.
     */
    public static boolean setNATBooleanPreference(Context context, String prefName, boolean value) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean(prefName, value);
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + prefName + " Preference with: " + value;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errMsg, e);
            return false;
        }
        return true;
    }

    /**
     * Same contract as the boolean setter: false only for a null context or an exception, logged
     * at the low error code.
     */
    public static boolean setNATIntPreference(Context context, String prefName, int value) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt(prefName, value);
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + prefName + " Preference with: " + value;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errMsg, e);
            return false;
        }
        return true;
    }

    /**
     * Stores a long with the same false-on-null-or-exception contract; the time and counter
     * setters below return this result.
     */
    public static boolean setNATLongPreference(Context context, String prefName, long value) {
        if (context == null) {
            return false;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putLong(prefName, value);
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + prefName + " Preference with: " + value;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errMsg, e);
            return false;
        }
        return true;

    }

    /**
     * String setter used for the run state and the resettable id; unlike the other scalar setters,
     * its failures are logged through e().
     */
    public static boolean setNATStringPreference(Context context, String prefName, String value) {
        if (context == null) {
            return false;
        }

        try {

            SharedPreferences settings = context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(prefName, value);
            editor.commit();
        } catch (Exception e) {
            String errMsg = "Error setting the " + prefName + " Preference with: " + value;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errMsg, e);
            return false;
        }
        return true;
    }

    //>->->->->->->->->->->->-> Boolean Getters & Setters
    public static void setDBFailureFlag(Context context, boolean value) {
        // The write result is discarded, so callers cannot tell whether the flag was persisted.
        setNATBooleanPreference(context, DB_FAILURE_PREFERENCE, value);
    }

    /**
     * The in-memory global flag is updated before the write and stays updated even if the write
     * returns false.
     */
    public static boolean setArchivingInProgressPreference(Context context, boolean value) {
        TNAT_INTERNAL_Globals.setIsArchivePending(value);
        return setNATBooleanPreference(context, getArchivingInProgressPreferenceString(), value);
    }

    private static String getArchivingInProgressPreferenceString() {
        return ARCHIVING_IN_PROGRESS;
    }

    public static boolean getArchivingInProgressPreference(Context context) {
        // Reads only the persisted flag, not the in-memory global set alongside it, so after a
        // failed write the two can disagree.
        return getNATBooleanPreference(context, getArchivingInProgressPreferenceString());
    }

    public static void setDBCleanupPending(Context context, boolean value) {
        // Result of the write is discarded, like the other void flag setters.
        setNATBooleanPreference(context, DB_CLEANUP_PENDING_PREFERENCE, value);
    }

    // returns false if something fails along
    public static boolean getDBCleanupPending(Context context) {
        return getNATBooleanPreference(context, DB_CLEANUP_PENDING_PREFERENCE);
    }

    public static boolean getDBFailureFlag(Context context) {
        return getNATBooleanPreference(context, DB_FAILURE_PREFERENCE);
    }

    public static void setKillFlag(Context context, boolean value) {
        // Persists the kill flag; getKillFlag returns false when it was never set or cannot be
        // read.
        setNATBooleanPreference(context, killSwitchFlag, value);
    }

    public static boolean getKillFlag(Context context) {
        return getNATBooleanPreference(context, killSwitchFlag);
    }

    private static String getPendingExportPreferenceString() {
        return PENDING_EXPORT;
    }

    // if successfully set -> true, otherwise false...
    public static boolean setPendingExportFlagPreference(Context context, boolean value) {
        return setNATBooleanPreference(context, getPendingExportPreferenceString(), value);
    }

    public static boolean getPendingExportFlagPreference(Context context) {
        return getNATBooleanPreference(context, getPendingExportPreferenceString());
    }

    public static void setLastExportFailedPreference(Context context, boolean value) {
        // Paired with setIsFromFirstSuccessfulExportAfterFail; both flags are stored independently
        // and neither setter touches the other.
        setNATBooleanPreference(context, LAST_EXPORT_FAILED, value);
    }

    public static boolean getLastExportFailedPreference(Context context) {
        return getNATBooleanPreference(context, LAST_EXPORT_FAILED);
    }

    public static void setIsFromFirstSuccessfulExportAfterFail(Context context, boolean value) {
        setNATBooleanPreference(context, FIRST_SUCCESS_EXPORT_AFTER_FAIL, value);
    }

    public static boolean getIsFromFirstSuccessfulExportAfterFail(Context context) {
        return getNATBooleanPreference(context, FIRST_SUCCESS_EXPORT_AFTER_FAIL);
    }

    //>->->->->->->->->->->->-> Int Getters & Setters

    public static int setErrorCount(Context context, int value) {
        // Writes the count and then reads it back, so the return value is what the store now
        // holds. If the write or the read fails, or the context is null, the configured daily
        // default comes back instead of value.
        setNATIntPreference(context, errorCount, value);
        return getErrorCount(context);
    }

    public static int getErrorCount(Context context) {
        // When no count is stored, T_StaticDefaultValues.getDefaultDailyErrorCount supplies the
        // result rather than 0.
        return getNATIntPreference(context, errorCount, T_StaticDefaultValues.getDefaultDailyErrorCount());
    }

    public static void setLastLocationThroughputTestCounter(Context context, int counter) {
        setNATIntPreference(context, locationThroughputTestCounter, counter);
    }

    public static int getLastLocationThroughputTestCounter(Context context) {
        // Returns 0 when no counter has been stored or it cannot be read.
        return getNATIntPreference(context, locationThroughputTestCounter);
    }

    public static void setLastLocationServerResponseTestCounter(Context context, int counter) {
        setNATIntPreference(context, locationServerResponseTestCounter, counter);
    }

    public static int getLastLocationServerResponseTestCounter(Context context) {
        // Returns 0 when no counter has been stored or it cannot be read.
        return getNATIntPreference(context, locationServerResponseTestCounter);
    }

    //>->->->->->->->->->->->-> Long Getters & Setters
    private static String getLastExportAttemptPreferenceString() {
        return LAST_EXPORT_ATTEMPT;
    }

    public static boolean setLastExportAttemptPreference(Context context, long value) {
        // Returns the result of setNATLongPreference, so false means a null context or a thrown
        // exception.
        return setNATLongPreference(context, getLastExportAttemptPreferenceString(), value);
    }

    public static long getLastExportAttemptPreference(Context context) {
        return getNATLongPreference(context, getLastExportAttemptPreferenceString());
    }

    private static String getPassiveTestCounterPreference() {
        return passiveTestCounter;
    }

    /**
     * Writes the passiveTestCounter key, which getLastPassiveTestCounter reads back.
     */
    public static boolean setLastPassiveTestTime(Context context, long time) {
        return setNATLongPreference(context, getPassiveTestCounterPreference(), time);
    }

    public static long getLastPassiveTestCounter(Context context) {
        return getNATLongPreference(context, getPassiveTestCounterPreference());
    }

    private static String getLastTimeDKCheckedPreferenceString() {
        return LAST_DK_CHECK_TIME_PREFERENCE;
    }

    public static boolean setLastTimeDKPreferenceChecked(Context context, long time) {
        // Stores the given time under LAST_DK_CHECK_TIME_PREFERENCE; the getter returns 0 until
        // this has been called once.
        return setNATLongPreference(context, getLastTimeDKCheckedPreferenceString(), time);
    }

    public static long getLastTimeDKPreferenceChecked(Context context) {
        return getNATLongPreference(context, getLastTimeDKCheckedPreferenceString());
    }

    public static void setLastErrorCountTimer(Context context, long time) {
        // Start of the current error-counting period, kept beside the count stored by
        // setErrorCount.
        setNATLongPreference(context, errorPeriodStartTime, time);
    }

    public static long getLastErrorCountTimer(Context context) {
        // Returns 0 when no period start has been stored.
        return getNATLongPreference(context, errorPeriodStartTime);
    }

    private static String getLastExportTimePreferenceString() {
        return LAST_EXPORT_TIME_PREFERENCE;
    }

    public static boolean setLastExportTimePreference(Context context, long timeInSeconds) {
        // The value is stored unchanged; the getter returns 0 when no export time has been
        // recorded.
        return setNATLongPreference(context, getLastExportTimePreferenceString(), timeInSeconds);
    }

    public static long getLastExportTimePreference(Context context) {
        return getNATLongPreference(context, getLastExportTimePreferenceString());
    }

    //>->->->->->->->->->->->-> String Getters & Setters

    public static void setSDKRunStatus(Context context, String status) {
        // Expected to receive one of the SDK_STATE_* constants, but any string is stored as given.
        setNATStringPreference(context, SDK_STATE, status);
    }

    public static String getSDKStatus(Context context) {
        return getNATStringPreference(context, SDK_STATE, SDK_STATE_NOT_STARTED);
    }

    public static String getResettableId(Context context) {
        // Returns this fixed fallback string when no id has been stored or it cannot be read.
        return getNATStringPreference(context, RESETTABLE_ID, "-16384");
    }

    public static void setResettableId(Context context, String resettableId) {
        setNATStringPreference(context, RESETTABLE_ID, resettableId);
    }


    // ------------ other

    public static String getNATSDKPreferenceFile() {
        return PREFERENCE_FILE;
    }

    public static void clearNATDSCPreferences(Context context) {
        // Removes every key in the SDK file with a synchronous commit. Unlike the typed accessors,
        // it does not check the context for null first.
        context.getSharedPreferences(getNATSDKPreferenceFile(), Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void setSDKInstallTimestamp(Context context) {
        // The current time, rounded to seconds by TUUtilityFunctions, goes to TUConfiguration
        // rather than to this file; getSDKInstallTimestamp reads it back from there.
        TUConfiguration.setSDKInstallTime(context, TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
    }

}
