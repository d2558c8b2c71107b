/*
 * Reads typed settings out of the latest stored configuration payload, which is a JSON object the
 * persistence provider keeps under the "tut" entry, and supplies a built-in default whenever a key
 * is absent or unreadable. Four private readers (Boolean, int, long, String) fetch and parse the
 * payload afresh on every call and signal "not found" with null, Integer.MIN_VALUE, Long.MIN_VALUE
 * or an empty string. Each public getter swaps that marker for its own default. A foreground
 * reader first consults a nested "foregroundOverrides" object and falls back to the top-level key.
 * The static accessor lazily creates one instance and returns it on every later call.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class TUDSCConfiguration {
    private static final String TAG = "TUDSCConfiguration";
    /**
     * Every reader below asks this provider for the "tut" entry on each call, with no caching
     * here, so a newly stored payload takes effect on the next getter call without any reload
     * step.
     */
    private final TUConfigurationPersistenceProvider cpp;

    private static TUDSCConfiguration theInstance = null;

    public TUDSCConfiguration(Context applicationContext) {
        cpp = new TUCPPSharedPreferences(applicationContext);
    }

    /**
     * The context passed on the first call builds the shared instance; later calls ignore their
     * argument and return that same object.
     */
    public static TUDSCConfiguration getATuUpdater(Context applicationContext) {
        if (theInstance == null) {
            theInstance = new TUDSCConfiguration(applicationContext);
        }
        return theInstance;
    }

    /**
     * Returns null rather than false when the payload is missing, empty or unparsable, or lacks
     * the key, so callers can tell "unset" from an explicit false. org.json getBoolean also
     * accepts the strings "true" and "false"; any other value throws, is logged, and yields null.
     */
    private  Boolean getLatestConfigurationBooleanWithKey(String key) {
        String rawPayload = cpp.getLatestConfiguration("tut");
        Boolean value = null;

        if(rawPayload != null && !rawPayload.isEmpty()) {

            try {
                JSONObject jsonOBJ = new JSONObject(rawPayload);

                if (jsonOBJ.has(key)) {
                    value = jsonOBJ.getBoolean(key);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Problem pulling latest configuration boolean out of raw configuration", e);
            }
        }

        return value;
    }

    /**
     * Integer.MIN_VALUE marks "not found", so a stored value equal to it looks the same as a
     * missing key. A non-numeric value makes getInt throw, which is logged and also yields the
     * marker; a fractional number is truncated, e.g. 2.9 becomes 2.
     */
    private int getLatestConfigurationIntWithKey(String key) {
        String rawPayload = cpp.getLatestConfiguration("tut");
        int value = Integer.MIN_VALUE;

        if (rawPayload != null && !rawPayload.isEmpty()) {

            try {
                JSONObject jsonOBJ = new JSONObject(rawPayload);

                if (jsonOBJ.has(key)) {
                    value = jsonOBJ.getInt(key);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Problem pulling latest configuration int out of raw configuration", e);
            }
        }

        return value;
    }

    /**
     * Works like the int reader, with Long.MIN_VALUE as the "not found" marker.
     */
    private long getLatestConfigurationLongWithKey(String key) {

        String rawPayload = cpp.getLatestConfiguration("tut");
        long value = Long.MIN_VALUE;

        if (rawPayload != null && !rawPayload.isEmpty()) {

            try {
                JSONObject jsonOBJ = new JSONObject(rawPayload);

                if (jsonOBJ.has(key)) {
                    value = jsonOBJ.getLong(key);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Problem pulling latest configuration long out of raw configuration", e);
            }
        }

        return value;
    }

    /**
     * The empty string marks "not found", so a key stored as "" reads the same as a missing one.
     * getString coerces non-string values to their JSON text, e.g. an array [1,2] comes back as
     * "[1,2]", which is what lets the location filters below re-parse it as an array.
     */
    private String getLatestConfigurationStringWithKey(String key) {
        String rawPayload = cpp.getLatestConfiguration("tut");
        String value = "";

        if (rawPayload != null && !rawPayload.isEmpty()) {
            try {
                JSONObject jsonOBJ = new JSONObject(rawPayload);

                if (jsonOBJ.has(key)) {
                    value = jsonOBJ.getString(key);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Problem pulling latest configuration string out of raw configuration, likely caused by no input for this field in the DSC.", e);
            }
        }

        return value;
    }

    /**
     * Lookup order is foregroundOverrides[key], then the top-level key, then Integer.MIN_VALUE. If
     * the overrides value is not a JSON object, the constructor throws, the error is logged and
     * the marker is returned without consulting the top-level key.
     */
    private int getLatestForegroundConfigurationIntWithKey(String key) {
        int value = Integer.MIN_VALUE;

        String rawPayload = cpp.getLatestConfiguration("tut");

        if (rawPayload != null && !rawPayload.isEmpty()) {
            try {
                JSONObject jsonOBJ = new JSONObject(rawPayload);
                if (jsonOBJ.has("foregroundOverrides")) {
                    // Reading the overrides through getString and re-parsing works whether the
                    // nested object is stored inline or as an encoded JSON string.
                    JSONObject foregroundOverridesOBJ = new JSONObject(jsonOBJ.getString("foregroundOverrides"));
                    if (foregroundOverridesOBJ.has(key)) {
                        value = foregroundOverridesOBJ.getInt(key);
                    } else {
                        // The fallback re-reads and re-parses the whole payload through the plain
                        // int reader.
                        value = getLatestConfigurationIntWithKey(key);
                    }
                } else {
                    value = getLatestConfigurationIntWithKey(key);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                        "Problem pulling latest FG configuration int out of raw configuration", e);
            }
        }
        return value;
    }

    /**
     * This empty list is returned as-is when no filter is configured, so every such caller
     * receives this same list instance.
     */
    private static ArrayList<Double[]> DEFAULT_OPTIONAL_DATA_LOC_FILTER = new ArrayList<>();

    /**
     * The string reader yields the array's JSON text, which is parsed here and turned into
     * coordinate arrays by the utility function. Empty text, an empty array or a null first
     * element keeps the default, and any parse or conversion failure is logged and also keeps it.
     */
    public ArrayList<Double[]> getOptionalDataLocationFilter() {

        ArrayList<Double[]> filter = DEFAULT_OPTIONAL_DATA_LOC_FILTER;

        try {
            String response = getLatestConfigurationStringWithKey("tutOptionalDataLocationFilter");
            if (response != null && !response.equals("")) {
                JSONArray array = new JSONArray(response);
                // org.json treats an out-of-range index as null, so isNull(0) is already true for
                // an empty array and the length test only matters as a second guard.
                if (!(array.isNull(0) || array.length() == 0)) {
                    filter = TUUtilityFunctions.getLocationArrayFromJSONString(array);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    "Error getting optional data Location Filter.", e);
        }

        return filter;
    }

    private static ArrayList<Double[]> DEFAULT_COLLECTION_LOCATION_FILTER = new ArrayList<>();

    /**
     * Works like the optional-data filter but reads the collection filter key and falls back to
     * its own empty list.
     */
    public ArrayList<Double[]> getEnableCollectionLocationFilter() {

        ArrayList<Double[]> filter = DEFAULT_COLLECTION_LOCATION_FILTER;

        try {
            String response = getLatestConfigurationStringWithKey("tutEnableCollectionLocationFilter");
            if (response != null && !response.equals("")) {
                JSONArray array = new JSONArray(response);
                if (!(array.isNull(0) || array.length() == 0)) {
                    filter = TUUtilityFunctions.getLocationArrayFromJSONString(array);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    "Error getting location filter for data collection.", e);
        }

        return filter;
    }

    private static final long DEFAULT_UID_REFRESH_FREQUENCY =
            TUConfiguration.getDefaultDeviceIDRefreshFrequency();

    public long getLatestDeviceIDRefreshInterval() {
        long interval = getLatestConfigurationLongWithKey("tutUIDRefreshFrequency");

        // Only the missing-value marker is replaced; a configured zero or negative interval is
        // returned unchanged.
        if (interval == Long.MIN_VALUE) interval = DEFAULT_UID_REFRESH_FREQUENCY;

        return interval;
    }

    private static final long DEFAULT_VALID_TIME_TOLERANCE = 86400L;

    public long getValidTimeTolerance() {
        long tolerance = getLatestConfigurationLongWithKey("tutValidTimeTolerance");

        if (tolerance == Long.MIN_VALUE) tolerance = DEFAULT_VALID_TIME_TOLERANCE;

        return tolerance;
    }

    public int getMaxDailyErrors() {
        int numErrors = getLatestConfigurationIntWithKey("tutMaxDailyErrors");

        // The fallback comes from the static defaults holder instead of a constant in this class.
        if (numErrors == Integer.MIN_VALUE) {
            numErrors = T_StaticDefaultValues.getDefaultDailyErrorCount();
        }

        return numErrors;
    }

    private static final String DEFAULT_ERROR_LOG_URL = "https://config.example/upload.php";

    public String getLatestLogDefaultLoggingUrl() {
        String url = getLatestConfigurationStringWithKey("tutLogDefaultLoggingUrl");

        // An empty configured value also falls back to the default, since the string reader
        // reports a missing key as "".
        if (url == null || url.isEmpty()) url = DEFAULT_ERROR_LOG_URL;

        return url;
    }

    private static final String DEFAULT_EXPORT_DB_URL = "https://config.example/upload.php";

    public String getLatestExportLogServerUrl() {
        String url = getLatestConfigurationStringWithKey("tutExportLogServerUrl");

        if (url == null || url.isEmpty()) url = DEFAULT_EXPORT_DB_URL;

        return url;
    }

    private static final String DEFAULT_REGISTRATION_URL = "https://config.example/register.php";

    public String getLatestRegistrationUrl() {
        String url = getLatestConfigurationStringWithKey("tutRegistrationUrl");

        if (url == null || url.isEmpty()) url = DEFAULT_REGISTRATION_URL;

        return url;
    }

    private static final String DEFAULT_DEPLOYMENT_KEY_CHECK_URL = "https://config.example/tokenCheck.php";

    public String getLatestDeploymentCheckUrl() {
        String url = getLatestConfigurationStringWithKey("tutDeploymentCheckUrl");

        if (url == null || url.isEmpty()) url = DEFAULT_DEPLOYMENT_KEY_CHECK_URL;

        return url;
    }

    private static final String DEFAULT_HAIL_URL = "https://events.example/";

    public String getHailURL() {
        String url = getLatestConfigurationStringWithKey("tutConnectionChangeReportingUrl");

        if (url == null || url.isEmpty()) url = DEFAULT_HAIL_URL;

        return url;
    }

    private static final String VIDEO_RESOLVER_URL = "https://video.example/";

    public String getLatestVideoLinkRetrievalUrl() {
        String url = getLatestConfigurationStringWithKey("tutVideoLinkRetrievalUrl");

        if (url == null || url.isEmpty()) url = VIDEO_RESOLVER_URL;

        return url;
    }

    private static final boolean DEFAULT_USER_CONSENT_REQUIREMENT = true;

    public boolean isUserConsentRequired() {
        Boolean consent = getLatestConfigurationBooleanWithKey("tutRequiresAuth");

        // An explicit false in the payload is respected; only an absent or unreadable key yields
        // the default of true.
        if (consent == null) consent = DEFAULT_USER_CONSENT_REQUIREMENT;

        return consent;
    }

    private static final boolean DEFAULT_HAIL_CELL_ENABLED = true;

    public boolean getHailCellEnabled() {
        Boolean cellEnabled = getLatestConfigurationBooleanWithKey("tutOnConnectionChangeReportingCellular");

        if (cellEnabled == null) cellEnabled = DEFAULT_HAIL_CELL_ENABLED;

        return cellEnabled;
    }

    private static final boolean DEFAULT_HAIL_STRING_PARAM_REPORTING = false;

    public boolean getHailStringParamReporting() {
        Boolean stringParamReportingEnabled = getLatestConfigurationBooleanWithKey("tutEnableStringParameter");

        // Unlike the neighbouring flags, this one defaults to false when unset.
        if (stringParamReportingEnabled == null) stringParamReportingEnabled = DEFAULT_HAIL_STRING_PARAM_REPORTING;

        return stringParamReportingEnabled;
    }

    private static final boolean DEFAULT_DEVICE_ID_REPORTING = true;

    public boolean getEnableDeviceId() {
        Boolean deviceIdReporting = getLatestConfigurationBooleanWithKey("tutEnableSessionTag");

        if (deviceIdReporting == null) deviceIdReporting = DEFAULT_DEVICE_ID_REPORTING;

        return deviceIdReporting;
    }

    private static final boolean DEFAULT_HAIL_WIFI_ENABLED = true;

    public boolean getHailWifiEnabled() {
        Boolean wifiEnabled = getLatestConfigurationBooleanWithKey("tutOnConnectionChangeReporting");

        if (wifiEnabled == null) wifiEnabled = DEFAULT_HAIL_WIFI_ENABLED;

        return wifiEnabled;
    }

    private static final int DEFAULT_HAIL_CELL_DELTA = 0;

    public int getHailCellDelta() {
        int cellDelta = getLatestConfigurationIntWithKey("tutConnectionChangeReportingCellDelta");

        // Example: a configured 30 gives 30000, and an absent key gives 0. A configured value
        // above 2147483 seconds no longer fits in an int after multiplying by 1000.
        if (cellDelta == Integer.MIN_VALUE) cellDelta = DEFAULT_HAIL_CELL_DELTA;

        // Configured in seconds, returned in milliseconds
        return cellDelta * 1000;
    }

    private static final int DEFAULT_HAIL_WIFI_DELTA = 0;

    public int getHailWiFiDelta() {
        int wifiDelta = getLatestConfigurationIntWithKey("tutConnectionChangeReportingWiFiDelta");

        if (wifiDelta == Integer.MIN_VALUE) wifiDelta = DEFAULT_HAIL_WIFI_DELTA;

        // Configured in seconds, returned in milliseconds
        return wifiDelta * 1000;
    }

    public int getForegroundHailCellDelta() {
        // Uses the foreground lookup, e.g. with overrides
        // {"tutConnectionChangeReportingCellDelta": 5} and a top-level 30 this returns 5000;
        // without an override it matches getHailCellDelta.
        int cellDelta = getLatestForegroundConfigurationIntWithKey("tutConnectionChangeReportingCellDelta");

        if (cellDelta == Integer.MIN_VALUE) cellDelta = DEFAULT_HAIL_CELL_DELTA;

        // Configured in seconds, returned in milliseconds
        return cellDelta * 1000;
    }

    public int getForegroundHailWiFiDelta() {
        // Same foreground-first lookup as the cellular variant, with the Wi-Fi key and default.
        int wifiDelta = getLatestForegroundConfigurationIntWithKey("tutConnectionChangeReportingWiFiDelta");

        if (wifiDelta == Integer.MIN_VALUE) wifiDelta = DEFAULT_HAIL_WIFI_DELTA;

        // Configured in seconds, returned in milliseconds
        return wifiDelta * 1000;
    }

    public int getLocationDecimalPrecision() {
        // No default is applied here: when the key is unset or unreadable the caller receives
        // Integer.MIN_VALUE and must handle it itself.
        return getLatestConfigurationIntWithKey("tutLocationDecimalPrecision");
    }

    private static final long DEFAULT_CELL_MONTHLY_QUOTA = 60000000L;

    public long getMobileMonthlyQuota() {

        long mobileQuota = getLatestConfigurationLongWithKey("tutMonthlyCellularQuota");

        // A configured quota, including zero, is kept; only the missing-value marker is replaced.
        if (mobileQuota == Long.MIN_VALUE) mobileQuota = DEFAULT_CELL_MONTHLY_QUOTA;

        return mobileQuota;
    }

    private static final long DEFAULT_WIFI_MONTHLY_QUOTA = 60000000L;

    public long getWifiMonthlyQuota() {

        long wifiQuota = getLatestConfigurationLongWithKey("tutMonthlyWifiQuota");

        if (wifiQuota == Long.MIN_VALUE) wifiQuota = DEFAULT_WIFI_MONTHLY_QUOTA;

        return wifiQuota;
    }

    private static final long DEFAULT_FLOOR_INSTALL_IN_SECONDS = 0;

    public long getTutFloorInstallInSeconds() {

        long floorInstallInSeconds =
                getLatestConfigurationLongWithKey("tutFloorInstallInSeconds");

        // Without a configured value the result is 0.
        if (floorInstallInSeconds == Long.MIN_VALUE)
            floorInstallInSeconds = DEFAULT_FLOOR_INSTALL_IN_SECONDS;

        return floorInstallInSeconds;
    }

    private static final long DEFAULT_VIDEO_MONTHLY_QUOTA = 60000000L;

    /**
     * The Wi-Fi and cellular video quotas share one default constant but read separate keys.
     */
    public long getVideoWifiMonthlyQuota() {

        long wifiQuota = getLatestConfigurationLongWithKey("tutVideoTestMonthlyWifiQuota");

        if (wifiQuota == Long.MIN_VALUE) wifiQuota = DEFAULT_VIDEO_MONTHLY_QUOTA;

        return wifiQuota;
    }

    public long getVideoMobileMonthlyQuota() {

        long mobileQuota = getLatestConfigurationLongWithKey("tutVideoTestMonthlyCellularQuota");

        if (mobileQuota == Long.MIN_VALUE) mobileQuota = DEFAULT_VIDEO_MONTHLY_QUOTA;

        return mobileQuota;
    }

    public boolean getTutEnableInternalAddressForWifiTraceroute() {
       Boolean enablePRIVWiFi = getLatestConfigurationBooleanWithKey("tutEnableInternalAddressForWifiTraceroute");

        if (enablePRIVWiFi == null) {
            // The default is declared further down the class; a static final constant is usable
            // here regardless of where it appears.
            enablePRIVWiFi = DEFAULT_ENABLE_INTERNAL_ADDRESS;
        }

        return enablePRIVWiFi;
    }

    private static final boolean DEFAULT_ENABLE_INTERNAL_ADDRESS = false;
    public boolean getTutEnableInternalAddressForCellularTraceroute() {
       // Reads the cellular key but falls back to the same false default as the Wi-Fi variant.
       Boolean enablePRIVMobile = getLatestConfigurationBooleanWithKey("tutEnableInternalAddressForCellularTraceroute");

        if (enablePRIVMobile == null) {
            enablePRIVMobile = DEFAULT_ENABLE_INTERNAL_ADDRESS;
        }

        return enablePRIVMobile;
    }
}
