/*
 * Persists three per-test long values in the private SharedPreferences file TUQoSTestsV2: the
 * start of the quota window, the last time the test ran and the bytes of quota used. Each value is
 * keyed by a fixed prefix followed by the test's unique id. The public getters and setters only
 * build that key and delegate to two private helpers, which open the file and read or commit. On
 * any exception the helpers set the logger's preference-error flag and fall back to the default or
 * false. clearOutPreferences wipes the whole file, while removeDynamicConfigPreferences drops only
 * the three keys of one test.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

class TNAT_SDK_QoSTEST_Preference {

    private static final String TAG = "TNAT_SDK_QoSTEST_Preference";
    private static final String PREFERENCE_QUOTA_STARTTIME_PREFIX = "TestSizeQuotaStartTime:";
    private static final String PREFERENCE_LAST_TEST_TIME_PREFIX = "TestSizeLastTestTime:";
    private static final String PREFERENCE_CURRENT_QUOTA__PREFIX = "TestSizeCurrentQuota:";
    private static final String PREFERENCE_FILE = "TUQoSTestsV2";

    /**
     * Writes with commit(), so the value is on disk before the method returns. Returns false for a
     * null context or when anything throws, in which case the error flag is raised and the failure
     * is logged via TUBaseLogCode.ERROR.low; otherwise returns true.
     */
    private static boolean setNATQoSTestLongPreference(Context context,
                                                       String preferenceName,
                                                       long parameterValue) {
        if (context == null)
            return false;
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(),
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor pe_prefs_field = prefs.edit();
            pe_prefs_field.putLong(preferenceName, parameterValue);
            pe_prefs_field.commit();
            return true;

        } catch (Exception e) {
            String errorMsg = "Error setting the "
                    + preferenceName
                    + " Preference with: "
                    + parameterValue;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, errorMsg, e);
        }

        return false;
    }

    /**
     * Gives back defaultVal in three cases: a null context, a key that was never written, or an
     * exception. SharedPreferences.getLong throws ClassCastException when the key holds a non-long
     * value, and that is caught here as well.
     */
    private static long getNATQoSTestLongPreference(Context context,
                                                    String preferenceName,
                                                    long defaultVal) {
        if (context == null)
            return defaultVal;
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(),
                            Context.MODE_PRIVATE);

            return prefs.getLong(preferenceName, defaultVal);
        } catch (Exception e) {
            String errorMsg = "Error getting the " + preferenceName + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errorMsg, e);
        }
        return defaultVal;
    }

    /**
     * Clears every key in the file, so the quota and timing state of all tests is lost at once,
     * not just one test's.
     */
    public static boolean clearOutPreferences(Context context){
        if(context == null)
            return false;
        try{
            final SharedPreferences.Editor pe_prefs =
                    context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(),
                    Context.MODE_PRIVATE).edit();

            pe_prefs.clear();
            pe_prefs.commit();
            return true;

        }catch(Exception e){
            final String errorMsg = "Error clearing the QOS Test Preferences";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, errorMsg, e);
        }
        return false;
    }


    /**
     * A null ctx throws inside the try, so it is caught, flagged and logged rather than returning
     * early as the helpers do.
     */
    public static void removeDynamicConfigPreferences(Context ctx, String uniqueTestID) {

        // With uniqueTestID "42" the keys are "TestSizeQuotaStartTime:42",
        // "TestSizeLastTestTime:42" and "TestSizeCurrentQuota:42"; they must match the keys built
        // by the getters and setters below.
        String quota_start_time_name = PREFERENCE_QUOTA_STARTTIME_PREFIX + uniqueTestID;
        String last_test_time_name = PREFERENCE_LAST_TEST_TIME_PREFIX + uniqueTestID;
        String current_quota_name = PREFERENCE_CURRENT_QUOTA__PREFIX + uniqueTestID;

        try {
            SharedPreferences settings =
                    ctx.getSharedPreferences(getNATSQoSTestDKPreferenceFile(),
                            Context.MODE_PRIVATE);

            // Each key is removed and committed on its own, and only if present, so a test with no
            // stored state causes no writes.
            if (settings.contains(quota_start_time_name)) {
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.remove(quota_start_time_name);
                settingsEditor.commit();
            }
            if (settings.contains(last_test_time_name)) {
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.remove(last_test_time_name);
                settingsEditor.commit();
            }
            if (settings.contains(current_quota_name)) {
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.remove(current_quota_name);
                settingsEditor.commit();
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error removing preferences", e);
        }
    }

    public static long getLastTestTimeForTest(Context context, String uniqueId, long defaultvvalue) {
        {
            String test_time_name = PREFERENCE_LAST_TEST_TIME_PREFIX + uniqueId;
            return getNATQoSTestLongPreference(context, test_time_name, defaultvvalue);
        }
    }

    public static long getCurrentQuotaUsedForTest(Context context, String uniqueId, long defaultvvalue) {
        {
            String test_time_name = PREFERENCE_CURRENT_QUOTA__PREFIX + uniqueId;
            return getNATQoSTestLongPreference(context, test_time_name, defaultvvalue);
        }
    }

    /**
     * Callers pass the current time as defaultValue to tell a missing start time apart from a
     * stored one.
     */
    public static long getStartOFQuotaForTest(Context context, String uniqueId, long defaultValue) {
        String test_time_name = PREFERENCE_QUOTA_STARTTIME_PREFIX+uniqueId;
        return getNATQoSTestLongPreference(context, test_time_name, defaultValue);
    }

    /**
     * Single file name shared by every read, write and clear in this class.
     */
    public static String getNATSQoSTestDKPreferenceFile() {
        return PREFERENCE_FILE;
    }

    public static boolean setLastTestTimeForTest(Context context, String uniqueId, long value) {
        String test_time_name = PREFERENCE_LAST_TEST_TIME_PREFIX+uniqueId;
        return setNATQoSTestLongPreference(context, test_time_name, value);
    }

    public static boolean setCurrentQuotaUsedForTest(Context context, String uniqueId, long value) {
        {
            String test_time_name = PREFERENCE_CURRENT_QUOTA__PREFIX + uniqueId;
            return setNATQoSTestLongPreference(context, test_time_name, value);
        }
    }

    public static boolean setStartOFQuotaForTest(Context context, String uniqueId, long value) {
        String quota_time_name = PREFERENCE_QUOTA_STARTTIME_PREFIX+uniqueId;
        return setNATQoSTestLongPreference(context, quota_time_name, value);
    }
}
