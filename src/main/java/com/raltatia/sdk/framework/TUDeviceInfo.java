/*
 * Gathers facts about the device, platform and SDK state as plain strings or integer codes. It
 * reads them from Build, Locale, system properties, system services, files and the package
 * manager. Many getters catch failures and return shared default, not-performed or error codes
 * from T_StaticDefaultValues or TUEnums instead of throwing, and several skip their check below a
 * given API level. The device ID path combines configuration, a stored ID and its stored creation
 * time to decide whether to reuse or regenerate it, writing through TUDeviceID. Root status is
 * computed once and cached in a static field, and the nested TUDevicePreferences class keeps
 * string parameters in the configuration preferences file.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;


/**
 * Has only static members plus an empty public constructor, so instances carry no state.
 */
class TUDeviceInfo {
    private static final String TAG = "TUDeviceInfo";
    /**
     * Cached result of isRooted. While it still equals the not-performed default code the root
     * checks run again on the next call; once set to 0, 1 or 2 that value is returned without
     * rechecking.
     */
    private static int ROOT_STATUS = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    public static final String DEVICE_BOARD = "BOARD";
    public static final String DEVICE_BRAND = "BRAND";
    public static final String DEVICE_HARDWARE_ID = "HARDWARE_ID";
    public static final String DEVICE_HOST = "HOST";
    public static final String DEVICE_RADIO = "RADIO";
    /**
     * Bucket numbers as returned by UsageStatsManager.getAppStandbyBucket; mapAppStandByBucketEnum
     * tests the same literal values 50 and 5.
     */
    public static final int APP_STANDBY_BUCKET_NEVER = 50;
    public static final int APP_STANDBY_BUCKET_EXEMPTED = 5;

    public TUDeviceInfo() {
    }

    /**
     * Delegates to TUDevicePreferences, so the result is null when the key is absent or the
     * preferences read throws.
     */
    public static String getStringParameter(Context context, String str) {
        return TUDevicePreferences.getStringParamter(context, str);
    }

    public static String getStringParamPrefKey() {
        return "app_config0";
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Milliseconds since boot from the monotonic clock, including time spent asleep, so changes to
     * the wall clock do not affect it.
     */
    public static long getTotalTimeSinceLastBootMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getDeviceLanguage() {
        // Java can report Hebrew, Indonesian and Yiddish under legacy codes; these are rewritten
        // to the current two-letter codes before validation.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("IW")) {
            language = "he";
        } else if (language.equalsIgnoreCase("IN")) {
            language = "id";
        } else if (language.equalsIgnoreCase("JI")) {
            language = "yi";
        }
        // Only a two-letter ASCII code passes. For example "fil" has three bytes and "" has none,
        // so both return the error string, while "en" is returned as is.
        return (language.getBytes().length != 2 || !isAlphaString(language)) ? T_StaticDefaultValues.getDefaultErrorCodeString() : language;
    }

    /**
     * Upper-cases the string and accepts only bytes 65 to 90, the ASCII letters A to Z; any byte
     * of a multi-byte character falls outside that range and fails. An empty string returns true,
     * so callers check the length as well.
     */
    private static boolean isAlphaString(String str) {
        for (byte b : str.toUpperCase().getBytes()) {
            if (b < 65 || b > 90) {
                return false;
            }
        }
        return true;
    }

    public static String getDeviceCountry() {
        String country = Locale.getDefault().getCountry();
        // Same rule as the language check: the country must be exactly two ASCII letters,
        // otherwise the error string is returned.
        return (country.getBytes().length != 2 || !isAlphaString(country)) ? T_StaticDefaultValues.getDefaultErrorCodeString() : country;
    }

    public static String getDeviceOperatingSystem() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    public static String getDeviceRadioVersion() {
        try {
            String radioVersion = Build.getRadioVersion();
            if (radioVersion != null) {
                // The radio version may list several values separated by commas; each part becomes
                // one element of the formatted array string.
                return TUUtilityFunctions.getArrayAsArrayString(radioVersion.split(","));
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Error getting device radio version ").append(e.getMessage()).toString(), e);
        }
        // Reached when the radio version is null or reading it throws: a one-element default
        // struct holding the error code.
        return T_StaticDefaultValues.getDefaultStructString(1, T_StaticDefaultValues.getDefaultErrorCodeString());
    }

    /**
     * Every return yields a four-element bracketed list. Fallback paths repeat a single code four
     * times: NOT_PERFORMED for a null wrapper, ERROR when it has no WifiManager or the wrapper
     * throws.
     */
    @SuppressLint({"DefaultLocale"})
    public static String getDeviceWifiBandsSupported(TUWifiManager tUWifiManager) {
        TUEnums.WIFI_BAND_SUPPORT wifi_band_support = TUEnums.WIFI_BAND_SUPPORT.NOT_PERFORMED;
        if (tUWifiManager == null) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null TUWifiManager passed to getDeviceWifiBandsSupported", null);
            return String.format("[%d,%d,%d,%d]", Integer.valueOf(wifi_band_support.getValue()), Integer.valueOf(wifi_band_support.getValue()), Integer.valueOf(wifi_band_support.getValue()), Integer.valueOf(wifi_band_support.getValue()));
        } else if (!tUWifiManager.hasWifiManager()) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "TUWifiManager has no attached WifiManager in getDeviceWifiBandsSupported", null);
            TUEnums.WIFI_BAND_SUPPORT wifi_band_support2 = TUEnums.WIFI_BAND_SUPPORT.ERROR;
            return String.format("[%d,%d,%d,%d]", Integer.valueOf(wifi_band_support2.getValue()), Integer.valueOf(wifi_band_support2.getValue()), Integer.valueOf(wifi_band_support2.getValue()), Integer.valueOf(wifi_band_support2.getValue()));
        } else {
            try {
                return tUWifiManager.getDeviceWifiBandsSupported();
            } catch (TUWifiManagerException e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, new StringBuilder("TUWifiManagerException during getDeviceWifiBandsSupported: ").append(e.getMessage()).toString(), e);
                TUEnums.WIFI_BAND_SUPPORT wifi_band_support3 = TUEnums.WIFI_BAND_SUPPORT.ERROR;
                return String.format("[%d,%d,%d,%d]", Integer.valueOf(wifi_band_support3.getValue()), Integer.valueOf(wifi_band_support3.getValue()), Integer.valueOf(wifi_band_support3.getValue()), Integer.valueOf(wifi_band_support3.getValue()));
            }
        }
    }

    public static int getDeviceSupports6Ghz(TUWifiManager tUWifiManager) {
        TUEnums.SIX_GHZ_BAND_SUPPORT six_ghz_band_support = TUEnums.SIX_GHZ_BAND_SUPPORT.NOT_PERFORMED;
        // Below API 30 the check is skipped and NOT_PERFORMED is returned.
        if (Build.VERSION.SDK_INT < 30) {
            return six_ghz_band_support.getValue();
        }
        if (tUWifiManager == null) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null TUWifiManager passed to getDeviceSupports6Ghz", null);
            return six_ghz_band_support.getValue();
        } else if (!tUWifiManager.hasWifiManager()) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "TUWifiManager has no attached WifiManager in getDeviceSupports6Ghz", null);
            return TUEnums.SIX_GHZ_BAND_SUPPORT.UNKNOWN.getValue();
        } else {
            try {
                return tUWifiManager.is6GHzBandSupported() ? TUEnums.SIX_GHZ_BAND_SUPPORT.SUPPORTED.getValue() : TUEnums.SIX_GHZ_BAND_SUPPORT.UNSUPPORTED.getValue();
            } catch (TUWifiManagerException e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, new StringBuilder("TUWifiManagerException during getDeviceSupports6Ghz: ").append(e.getMessage()).toString(), e);
                return six_ghz_band_support.getValue();
            }
        }
    }

    public static String getTAC(Context context) {
        // Stays the not-performed code on API 28 and lower, where the type allocation code is not
        // queried.
        String defaultTestNotPerformedCodeString = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        try {
            if (Build.VERSION.SDK_INT > 28) {
                TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                // With more than one SIM slot, the TAC is read for the slot of the SIM currently
                // used for data; otherwise the default-slot overload is used.
                defaultTestNotPerformedCodeString = TUConfiguration.getSlotCount(context) > 1 ? telephonyManager.getTypeAllocationCode(TUConfiguration.getDataSIM(context).getSlotID()) : telephonyManager.getTypeAllocationCode();
                if (defaultTestNotPerformedCodeString == null) {
                    return T_StaticDefaultValues.getDefaultErrorCodeString();
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Getting TAC has failed", e);
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return defaultTestNotPerformedCodeString;
    }

    /**
     * Only the board, brand, hardware ID and host keys are mapped; any other key, DEVICE_RADIO
     * included, returns the error string. A null key throws inside the try, so it is logged and
     * also gives the error string.
     */
    public static String getDeviceDetails(String str) {
        try {
            switch (str) {
                case DEVICE_BOARD:
                    return Build.BOARD;
                case DEVICE_BRAND:
                    return Build.BRAND;
                case DEVICE_HARDWARE_ID:
                    return Build.ID;
                case DEVICE_HOST:
                    return Build.HOST;
                default:
                    break;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder().append("Error getting device detail ").append(str).append(" ").append(e.getMessage()).toString(), e);
        }
        return T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    public static String getHostAppInstaller(Context context) {
        return TUUtilityFunctions.getAppInstallerName(context);
    }

    public static int getLocationAccuracy(Context context) {
        // Fine location wins when both permissions are granted; with neither permission granted
        // the ERROR value is returned.
        return TUUtilityFunctions.checkPermissionString(context, "android.permission.ACCESS_FINE_LOCATION") ? TUEnums.LOCATION_AVAILABILITY.FINE_ACCURACY.getValue() : TUUtilityFunctions.checkPermissionString(context, "android.permission.ACCESS_COARSE_LOCATION") ? TUEnums.LOCATION_AVAILABILITY.COARSE_ACCURACY.getValue() : TUEnums.LOCATION_AVAILABILITY.ERROR.getValue();
    }

    public static int getDeviceHasActiveESIM(Context context) {
        if (context == null) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getDeviceSupportsESIM", null);
            return TUEnums.ESIM_STATE.NOT_PERFORMED.getValue();
        } else if (Build.VERSION.SDK_INT < 28) {
            return TUEnums.ESIM_STATE.NOT_PERFORMED.getValue();
        } else {
            try {
                // The eUICC service is looked up by its string name. A null service gives UNKNOWN,
                // and a non-null getEuiccInfo result counts as ACTIVE.
                EuiccManager euiccManager = (EuiccManager) context.getSystemService("euicc");
                if (euiccManager == null) {
                    return TUEnums.ESIM_STATE.UNKNOWN.getValue();
                }
                return euiccManager.getEuiccInfo() != null ? TUEnums.ESIM_STATE.ACTIVE.getValue() : TUEnums.ESIM_STATE.NOT_ACTIVE.getValue();
            } catch (Exception e) {
                TULog.warnSystemException(TAG, e, "getMobileDataAllowed");
                return TUEnums.ESIM_STATE.ERROR.getValue();
            }
        }
    }

    /**
     * Treats the device as an emulator when the upper-cased model contains any of the listed
     * markers or the manufacturer equals the listed name exactly, case-sensitive.
     */
    private static boolean isDeviceEmulator() {
        String upperCase = Build.MODEL.toUpperCase();
        if (upperCase.contains("ANDROID SDK BUILT") || upperCase.contains("SDK_GPHONE") || upperCase.contains("ANDYWIN") || upperCase.contains("EMULATOR") || Build.MANUFACTURER.equals("Genymotion")) {
            return true;
        }
        return false;
    }

    public static String getDeviceId(Context context) {
        // Emulators always get the fixed ID, which is written to preferences only when the stored
        // value differs, so repeated calls do not rewrite it.
        if (isDeviceEmulator()) {
            if (!"ANDROID_EMULATOR".equals(TUDeviceID.getDeviceIDPreference(context))) {
                TUDeviceID.setDeviceIDPreference(context, "ANDROID_EMULATOR");
            }
            return "ANDROID_EMULATOR";
        } else if (!TNAT_INTERNAL_Globals.getConfiguration().enableDeviceID) {
            if (!T_StaticDefaultValues.getDefaultDeviceID().equals(TUDeviceID.getDeviceIDPreference(context))) {
                TUDeviceID.setDeviceIdCD(context, 0L);
                TUDeviceID.setDeviceIDPreference(context, T_StaticDefaultValues.getDefaultDeviceID());
            }
            return T_StaticDefaultValues.getDefaultDeviceID();
        } else {
            long deviceIdCD = TUDeviceID.getDeviceIdCD(context);
            // The refresh frequency is stored in minutes and converted to milliseconds; for
            // example 60 minutes gives 3,600,000 ms.
            long deviceIDRefreshFrequency = TUDeviceID.getDeviceIDRefreshFrequency(context) * 60L * 1000L;
            // A frequency of 0 disables time-based refresh: the stored ID is reused until it is
            // missing or equals the default ID.
            if (deviceIDRefreshFrequency == 0) {
                String deviceIDPreference = TUDeviceID.getDeviceIDPreference(context);
                if (deviceIDPreference == null || T_StaticDefaultValues.getDefaultDeviceID().equals(deviceIDPreference)) {
                    return setupNewDeviceID(context);
                }
                return deviceIDPreference;
            } else if (deviceIdCD == 0) {
                return setupNewDeviceID(context);
            } else {
                // For periods of a day (86,400,000 ms) or longer,
                // TUUtilityFunctions.isTimeToRefreshId gets the raw minute value and may force a
                // refresh before the plain elapsed-time test.
                if (deviceIDRefreshFrequency >= 86400000 && TUUtilityFunctions.isTimeToRefreshId(deviceIdCD, TUDeviceID.getDeviceIDRefreshFrequency(context))) {
                    return setupNewDeviceID(context);
                }
                // Elapsed-time expiry: with a 60-minute period and an ID created at time T, a call
                // at T + 3,600,001 ms creates a new ID.
                if (deviceIDRefreshFrequency + deviceIdCD < System.currentTimeMillis()) {
                    return setupNewDeviceID(context);
                }
                // A creation time later than the current clock means the wall clock moved
                // backwards, so the ID is replaced instead of being kept for an unbounded time.
                if (deviceIdCD > System.currentTimeMillis()) {
                    return setupNewDeviceID(context);
                }
                String deviceIDPreference2 = TUDeviceID.getDeviceIDPreference(context);
                // Even when no refresh rule fires, a missing stored ID is recreated, so this path
                // never returns null.
                return deviceIDPreference2 == null ? setupNewDeviceID(context) : deviceIDPreference2;
            }
        }
    }

    /**
     * Maps the TelephonyManager phone-type constants 0 to 3 (none, GSM, CDMA, SIP) to SDK codes.
     * Any other value gives UNKNOWN, and failing to obtain the manager or to read the type gives
     * ERROR.
     */
    public static int getPhoneType() {
        TelephonyManager telephonyManager;
        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException unused) {
            return TUEnums.PHONE_TYPE.ERROR.getValue();
        }
        int phoneType;
        try {
            phoneType = telephonyManager.getPhoneType();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Error getting phone type ").append(e.getMessage()).toString(), e);
            return TUEnums.PHONE_TYPE.ERROR.getValue();
        }
        if (phoneType == 0) {
            return TUEnums.PHONE_TYPE.PHONE_TYPE_NONE.getValue();
        }
        if (phoneType == 1) {
            return TUEnums.PHONE_TYPE.PHONE_TYPE_GSM.getValue();
        }
        if (phoneType == 2) {
            return TUEnums.PHONE_TYPE.PHONE_TYPE_CDMA.getValue();
        }
        if (phoneType != 3) {
            return TUEnums.PHONE_TYPE.UNKNOWN.getValue();
        }
        return TUEnums.PHONE_TYPE.PHONE_TYPE_SIP.getValue();
    }

    /**
     * Returns the raw platform bucket or one of two sentinels that mapAppStandByBucketEnum
     * understands: -16384 (null context or API below 28) becomes NOT_PERFORMED, and -32768 (no
     * service or an exception) becomes ERROR.
     */
    public static int getAppStandByBucket(Context context) {
        try {
            if (context == null || Build.VERSION.SDK_INT < 28) {
                return -16384;
            }
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            if (usageStatsManager == null) {
                return -32768;
            }
            return usageStatsManager.getAppStandbyBucket();
        } catch (Exception unused) {
            TNAT_SDK_Logger.w(TAG, "Error retrieving App standby bucket");
            return -32768;
        }
    }

    /**
     * Maps the bucket value cached in TNAT_INTERNAL_Globals rather than querying UsageStatsManager
     * again.
     */
    public static int getAppStandByBucketEnum() {
        return mapAppStandByBucketEnum(TNAT_INTERNAL_Globals.getAppStandByBucket());
    }

    /**
     * Each known raw value maps to one SDK code: 5 exempted, 10 active, 20 working set, 30
     * frequent, 40 rare, 45 restricted, 50 never, plus the two sentinels. Any other number, for
     * example 15, gives UNKNOWN.
     */
    public static int mapAppStandByBucketEnum(int i) {
        if (i != -32768) {
            if (i != -16384) {
                if (i != 5) {
                    if (i != 10) {
                        if (i != 20) {
                            if (i != 30) {
                                if (i != 40) {
                                    if (i != 45) {
                                        if (i != 50) {
                                            return TUEnums.AppStandByBucket.UNKNOWN.getValue();
                                        }
                                        return TUEnums.AppStandByBucket.NEVER.getValue();
                                    }
                                    return TUEnums.AppStandByBucket.RESTRICTED.getValue();
                                }
                                return TUEnums.AppStandByBucket.RARE.getValue();
                            }
                            return TUEnums.AppStandByBucket.FREQUENT.getValue();
                        }
                        return TUEnums.AppStandByBucket.WORKING_SET.getValue();
                    }
                    return TUEnums.AppStandByBucket.ACTIVE.getValue();
                }
                return TUEnums.AppStandByBucket.EXEMPTED.getValue();
            }
            return TUEnums.AppStandByBucket.NOT_PERFORMED.getValue();
        }
        return TUEnums.AppStandByBucket.ERROR.getValue();
    }

    /**
     * Scores up to three indicators and caches the outcome. A score of 1 stores 0, a score of 2 or
     * 3 stores 2, and a score of 0 stores 1. Any exception stores 0.
     */
    public static int isRooted(Context context) {
        if (ROOT_STATUS == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
            try {
                int isKernelNotSignedWithReleaseKey = isKernelNotSignedWithReleaseKey() ? 1 : 0;
                if (isSuAtKnownPath()) {
                    isKernelNotSignedWithReleaseKey++;
                }
                // The rooting-app lookup is skipped when the score already exceeds 1. For example,
                // non-release build tags plus an su binary give 2, this adds 1 to make 3, and 2 is
                // stored.
                if (isKernelNotSignedWithReleaseKey > 1 || rootingAppsOnDevice(context)) {
                    isKernelNotSignedWithReleaseKey++;
                }
                if (isKernelNotSignedWithReleaseKey == 1) {
                    ROOT_STATUS = 0;
                } else if (isKernelNotSignedWithReleaseKey > 1) {
                    ROOT_STATUS = 2;
                } else {
                    ROOT_STATUS = 1;
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Rooted Device check threw exception", e);
                ROOT_STATUS = 0;
            }
        }
        return ROOT_STATUS;
    }

    private static boolean isKernelNotSignedWithReleaseKey() {
        // Compares the lower-cased build tags to "release-keys" exactly, so any other or combined
        // tag string counts as an indicator.
        if (!Build.TAGS.toLowerCase().equals("release-keys")) {
            return true;
        }
        return false;
    }

    private static boolean isSuAtKnownPath() {
        // Returns on the first listed path that exists; a path that cannot be checked is simply
        // not counted.
        for (String str : new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/su", "/system/xbin/mu", "/system/usr/we-need-root/su-backup", "/system/bin/.ext/.su"}) {
            if (new File(str).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean rootingAppsOnDevice(Context context) {
        // Returns true on the first listed package name that is installed. A package-manager
        // failure is logged and treated as none found.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList("eu.chainfire.supersu", "com.noshufou.android.su", "com.jmz.soft.twrpmanager", "cyanogenmod.platform", "com.cyanogenmod.lockclock", "com.cyanogenmod1.rom", "com.ramdroid.appquarantine", "com.thirdparty.superuser", "com.koushikdutta.superuser", "com.koushikdutta.rommanager", "com.zachspong.temprootremovejb", "com.kingoapp.apk", "com.mgyun.shua.su", "com.bitcubate.android.su", "superuser"));
        try {
            PackageManager packageManager = context.getPackageManager();
            for (String packageName : arrayList) {
                if (doesPackageExist(packageManager, packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Getting pckgs from PM failed.", e);
        }
        return false;
    }

    /**
     * The lookup uses flags 0. Only NameNotFoundException means absent; any other exception
     * propagates to rootingAppsOnDevice, which catches it.
     */
    private static boolean doesPackageExist(PackageManager packageManager, String str) {
        try {
            packageManager.getPackageInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Prefers the first /proc/cpuinfo line that starts with "hardware", case-insensitive, and
     * returns the text after its first colon, trimmed. A line with no colon gives indexOf -1, so
     * the whole line is returned trimmed.
     */
    public static String getChipset() {
        File file = new File("/proc/cpuinfo");
        if (file.exists() && file.canRead()) {
            FileInputStream stream = null;
            BufferedReader reader = null;
            try {
                stream = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.toLowerCase().startsWith("hardware")) {
                        return line.substring(line.indexOf(":") + 1).trim();
                    }
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error acccessing CPU info", e);
            } finally {
                // Closes the reader before the underlying stream. This runs in the finally block,
                // so it also happens after the early return inside the loop.
                TUUtilityFunctions.ioStreamSafeClose(reader);
                TUUtilityFunctions.ioStreamSafeClose(stream);
            }
        }
        String hardware = Build.HARDWARE;
        // Falls back to Build.HARDWARE when the file is unreadable, has no matching line or
        // reading fails. Null or "unknown" becomes the error string.
        return hardware == null || hardware.equals("unknown") ? T_StaticDefaultValues.getDefaultErrorCodeString() : hardware;
    }

    public static void setStringParameter(Context context, String str, String str2) {
        // The preferences helper takes its arguments in the order value, key, context, so str is
        // the key and str2 the stored value.
        TUDevicePreferences.setStringParamter(str2, str, context);
    }

    public static void removeStringParameter(Context context, String str) {
        TUDevicePreferences.removeStringParameter(context, str);
    }

    /**
     * Writes the creation time before the ID, the pair getDeviceId later compares against the
     * refresh period.
     */
    private static String setupNewDeviceID(Context context) {
        String createNewDeviceID = TUDeviceID.createNewDeviceID();
        TUDeviceID.setDeviceIdCD(context, System.currentTimeMillis());
        TUDeviceID.setDeviceIDPreference(context, createNewDeviceID);
        return createNewDeviceID;
    }

    /**
     * Callback that receives a changed resettable ID as a string.
     */
    public interface ResettableIdListener {
        void onResettableIdChanged(String str);
    }

    /**
     * Needs API 31 or higher. The outer try covers obtaining the telephony manager and the inner
     * one covers the capability query; both failures give ERROR.
     */
    public static int isSlicingSupported() {
        if (Build.VERSION.SDK_INT < 31) {
            return TUEnums.SLICING_SUPPORT.NOT_PERFORMED.getValue();
        }
        try {
            TelephonyManager telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
            try {
                return telephonyManager.isRadioInterfaceCapabilitySupported(TelephonyManager.CAPABILITY_SLICING_CONFIG_SUPPORTED) ? TUEnums.SLICING_SUPPORT.YES.getValue() : TUEnums.SLICING_SUPPORT.NO.getValue();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Error getting slicing supported ").append(e.getMessage()).toString(), e);
                return TUEnums.SLICING_SUPPORT.ERROR.getValue();
            }
        } catch (TUTelephonyManagerException unused) {
            return TUEnums.SLICING_SUPPORT.ERROR.getValue();
        }
    }

    /**
     * All three helpers open the preferences file named by TUConfiguration in private mode (0) and
     * log and swallow exceptions rather than throw.
     */
    public static class TUDevicePreferences {
        private TUDevicePreferences() {
        }

        private static String getStringParamter(Context context, String str) {
            String str2 = null;
            try {
                // Defaults to null for a missing key, and the catch also returns null, so callers
                // cannot tell absence from failure.
                return context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), 0).getString(str, null);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TUDeviceInfo.TAG, new StringBuilder("Get String Parameter failed:").append(e.getMessage()).toString(), e);
                return str2;
            }
        }

        private static void setStringParamter(String str, String str2, Context context) {
            try {
                // The value is stored only when the current location is within the optional-data
                // location filter or the location-services check reports location available.
                // Otherwise the key is removed, so an old value is not kept.
                if (!TUUtilityFunctions.isCurrentLocationInRange(TUDSCConfiguration.getATuUpdater(context).getOptionalDataLocationFilter(), false) && !TUGooglePlayLocationServices.isLocationAvailable()) {
                    removeStringParameter(context, str2);
                    return;
                }
                SharedPreferences.Editor edit = context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), 0).edit();
                edit.putString(str2, str);
                // Uses commit rather than apply, so the write finishes on the calling thread
                // before the method returns.
                edit.commit();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TUDeviceInfo.TAG, new StringBuilder("Set ID Failed ").append(e.getMessage()).toString(), e);
            }
        }

        public static void removeStringParameter(Context context, String str) {
            try {
                SharedPreferences.Editor edit = context.getSharedPreferences(TUConfiguration.getConfigurationPreferenceFileName(context), 0).edit();
                // Removing a key that is not present leaves the file unchanged. commit again
                // writes synchronously.
                edit.remove(str);
                edit.commit();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TUDeviceInfo.TAG, new StringBuilder("Removing ID failed.").append(e.getMessage()).toString(), e);
            }
        }
    }
}
