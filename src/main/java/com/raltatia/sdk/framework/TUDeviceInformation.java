/*
 * Holds an immutable snapshot of device and SDK identity. It is either gathered from device info
 * and a logger config, or rebuilt from the JSON that toStringJSON produces. toStringJSON writes
 * nine fields plus a fixed platform entry, and getFromJSON reads the same nine keys back. toString
 * wraps that JSON, so equals and hashCode compare instances by their serialized form. A parsing
 * failure yields an instance with every field null rather than an exception.
 */
package com.raltatia.sdk.framework;




import org.json.JSONObject;

final class TUDeviceInformation
{
    public static final String BUILD_NUM_KEY = "deviceBuildNumber";
    public static final String DB_VER_KEY = "dbVersion";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String DK_KEY = "deploymentKey";
    public static final String GPS_VER_KEY = "gpsVersion";
    public static final String MANUFACTURER_KEY = "deviceManufacturer";
    public static final String MODEL_KEY = "deviceModel";
    public static final String OS_KEY = "deviceOperatingSystem";
    public static final String PLATFORM_KEY = "platform";
    public static final String SDK_VER_KEY = "sdkVersion";
    private static final String TAG = "TUDeviceInformation";
    private final String deviceBuildNumber;
    private final String deviceId;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String deviceOperatingSystem;
    private final String deploymentKey;
    private final String gps_version;
    private final String sdkVersion;
    private final String dbVersion;
    
    /**
     * Fallback used by getFromJSON when parsing fails; every field is null.
     */
    private TUDeviceInformation() {
        this.deviceId = null;
        this.deviceManufacturer = null;
        this.deviceModel = null;
        this.deviceOperatingSystem = null;
        this.deviceBuildNumber = null;
        this.deploymentKey = null;
        this.sdkVersion = null;
        this.dbVersion = null;
        this.gps_version = null;
    }
    
    public static TUDeviceInformation getFromJSON(final String s) {
        try {
            final JSONObject jsonObject = new JSONObject(s);
            // getString throws when any key is missing, so one absent field discards the whole
            // object. The platform key is written but never read back.
            return new TUDeviceInformation(jsonObject.getString("deviceId"), jsonObject.getString("deviceManufacturer"), jsonObject.getString("deviceModel"), jsonObject.getString("deviceOperatingSystem"), jsonObject.getString("deviceBuildNumber"), jsonObject.getString("deploymentKey"), jsonObject.getString("sdkVersion"), jsonObject.getString("dbVersion"), jsonObject.getString("gpsVersion"));
        }
        catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUDeviceInformation", "Error during converting JSON to Strings:", ex);
            return new TUDeviceInformation();
        }
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TUDeviceInformation)) {
            return false;
        }
        final TUDeviceInformation tuDeviceInformation = (TUDeviceInformation)o;
        // Two instances are equal when their serialized text matches. hashCode uses the same text,
        // so it stays consistent with equals.
        return this.toString().equals(tuDeviceInformation.toString());
    }
    
    /**
     * May be null when the instance came from a failed parse.
     */
    public final String getDeploymentKey() {
        return this.deploymentKey;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return new StringBuilder("DI: [").append(this.toStringJSON()).append("]").toString();
    }
    
    public String toStringJSON() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key when its value is null, so the all-null fallback serializes to
            // just the platform entry.
            jsonObject.put("deviceId", this.deviceId);
            jsonObject.put("deviceManufacturer", this.deviceManufacturer);
            jsonObject.put("deviceModel", this.deviceModel);
            jsonObject.put("deviceOperatingSystem", this.deviceOperatingSystem);
            jsonObject.put("deviceBuildNumber", this.deviceBuildNumber);
            jsonObject.put("deploymentKey", this.deploymentKey);
            jsonObject.put("sdkVersion", this.sdkVersion);
            jsonObject.put("dbVersion", this.dbVersion);
            jsonObject.put("gpsVersion", this.gps_version);
            // The platform is a constant, not a stored field.
            jsonObject.put("platform", "Android");
        }
        catch (Exception ex) {
            // The failure is logged and whatever was put before it is still returned.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, "TUDeviceInformation", new StringBuilder("Error during converting JSON to Strings:").append(ex.getMessage()).toString(), ex);
        }
        return jsonObject.toString();
    }
    
    /**
     * Used only by getFromJSON; the arguments follow the JSON keys in the order that method reads
     * them.
     */
    private TUDeviceInformation(final String deviceId, final String deviceManufacturer, final String deviceModel, final String deviceOperatingSystem, final String deviceBuildNumber, final String deploymentKey, final String sdkVersion, final String dbVersion, final String gps_version) {
        this.deviceId = deviceId;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.deviceOperatingSystem = deviceOperatingSystem;
        this.deviceBuildNumber = deviceBuildNumber;
        this.deploymentKey = deploymentKey;
        this.sdkVersion = sdkVersion;
        this.dbVersion = dbVersion;
        this.gps_version = gps_version;
    }
    
    public TUDeviceInformation(final TULoggerConfig tuLoggerConfig) {
        // A stored preference ID wins; the ID is read from device info only when none is stored.
        final String deviceIDPreference = TUDeviceID.getDeviceIDPreference(tuLoggerConfig.getContext());
        String deviceId;
        if (deviceIDPreference == null) {
            deviceId = TUDeviceInfo.getDeviceId(tuLoggerConfig.getContext());
        }
        else {
            deviceId = deviceIDPreference;
        }
        this.deviceId = deviceId;
        this.deviceManufacturer = TUDeviceInfo.getDeviceManufacturer();
        this.deviceModel = TUDeviceInfo.getDeviceModel();
        this.deviceOperatingSystem = TUDeviceInfo.getDeviceOperatingSystem();
        this.deviceBuildNumber = TUDeviceInfo.getBuildNumber();
        // The deployment key and the version strings come from the logger config rather than from
        // the device.
        this.deploymentKey = tuLoggerConfig.getDeploymentKey();
        this.sdkVersion = tuLoggerConfig.getSdkVer();
        this.dbVersion = tuLoggerConfig.getDbVer();
        this.gps_version = tuLoggerConfig.getGPSVersion();
    }
}
