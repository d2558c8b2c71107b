package com.raltatia.sdk.framework;

/**
 * Fixed build identifiers, plus file-size limits persisted in the shared NAT preferences.
 */
class TNAT_SDK_SystemConfiguration {
    private static final int database_version = 17;

    private final static int DEFAULT_SDK_ID = 16;
    private final static int CSDK_ID = 22;

    private static final String SDK_Version = "12.2.7";

    /**
     * Always equals CSDK_ID; getDefaultSdkId returns a different value.
     */
    private final static int sdkId = CSDK_ID;

    /**
     * The third entry names a permission group rather than a single permission.
     */
    private final static String [] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET",
            "android.permission-group.LOCATION"
    };

    private static final boolean NAT_RELEASE = false;

    private static final String soft_size_limitation_key =
            "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()";
    private static final String hard_size_limitation_key =
            "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()";

    public static int getDatabaseVersion(){
        return database_version;
    }

    /**
     * Returns the configured ID for the SDK.
     *
     * @return the integer, value for sdkId.
     */
    public static int getSdkId() {
        return sdkId;
    }

    public static int getCSDKId(){
        return CSDK_ID;
    }

    public static int getDefaultSdkId(){
        return DEFAULT_SDK_ID;
    }

    /**
     * An accessor method which returns Software Development Kit version.
     *
     * @return the string, the software version.
     */
    public static String getSDKVersion() {
        return SDK_Version;
    }

    public static boolean isNatRelease() {
        return NAT_RELEASE;
    }

    /**
     * Returns the permissions required by the SDK.
     *
     * @return an array of permissions as strings
     */
    public static String [] getAllRequiredPermissions(){
        // Returns the internal array itself, so a caller changing it changes what every later
        // caller sees.
        return REQUIRED_PERMISSIONS;
    }

    /**
     * @return the current max file size for downloading/uploading tests
     */
    public static long getHardFileSizeLimitation() {
        // Falls back to the static default when no limit has been stored; both limits use the
        // global context, so it must be set before calling.
        return  TNAT_INTERNAL_Preference
                .getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), hard_size_limitation_key,
                        T_StaticDefaultValues.hardFileLimit);
    }

    public static void setHardFileSizeLimitation(long fileLimitation){
        TNAT_INTERNAL_Preference
                .setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), hard_size_limitation_key,
                        fileLimitation);
    }

    public static void setSoftFileSizeLimitation(long fileLimitation){
        TNAT_INTERNAL_Preference
                .setNATLongPreference(TNAT_INTERNAL_Globals.getContext(), soft_size_limitation_key,
                        fileLimitation);
    }

    /**
     * @return the current soft file size limit for downloading/uploading tests
     */
    public static long getSoftFileSizeLimitation() {
        return TNAT_INTERNAL_Preference
                .getNATLongPreference(TNAT_INTERNAL_Globals.getContext(), soft_size_limitation_key,
                        T_StaticDefaultValues.softFileLimit);
    }
}
