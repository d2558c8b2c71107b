/*
 * Stores and reads the SDK's location settings as preference values, where each getter pairs with
 * a setter on the same key string, so a setter only changes what its getter returns when both name
 * the identical key. The last known location is one JSON string under "loc_8" in the multi-SDK
 * preference file. The nine-argument setter builds that string, the context-and-string setter
 * writes it, getLastKnownLocation reads it back, and getLegacyLastKnownLocation looks first in the
 * NAT preferences and then in a second named file. The foreground test deltas fall back to their
 * general counterparts while unset. Most methods take their context from TNAT_INTERNAL_Globals, so
 * that global context must be set before they are called.
 */
package com.raltatia.sdk.framework;

import android.content.Context;



import org.json.JSONObject;

class TNAT_SDK_LocationConfiguration {

    public TNAT_SDK_LocationConfiguration() {}

    public static String getLegacyLastKnownLocation(Context context) {
        // The NAT preference store is tried first, and only a null result moves the lookup to the
        // second file below.
        String locationString = TNAT_INTERNAL_Preference.getNATStringPreference(context, "loc_8", null);

        if (locationString == null){
            // The file name is decoded by TUConversions from a fixed encoded string on every call,
            // while the key stays "loc_8", the same key the multi-SDK storage uses.
            return TUConfiguration.getValueFromPreferenceKey(
                    context,
                    TUConversions.decodeToString("Y29tLlR1dGVsYS5OQVQuU0RL"),
                    "loc_8");
        }

        return locationString;
    }

    /**
     *  Get the stored location as a JSON String so that its data may be used with all of the various SDKs.
     *  Ensure that the long /double values which hold the actual properties match this method.
     */
    public static String getLastKnownLocation(Context context) {
        // Reads the JSON string written by setLastKnownLocation(Context, String). The file name is
        // computed from the SDK's global context, while the read itself uses the passed context.
        return TUConfiguration.getValueFromPreferenceKey(
                context,
                TUConfiguration.getMultiSDKPreferenceFileName(TNAT_INTERNAL_Globals.getContext()),
                "loc_8");

    }

    public static void setLastKnownLocation(double latitude,
                                            double longitude,
                                            double altitude,
                                            double speed,
                                            double bearing,
                                            double lastKnownHorizontalAccuracy,
                                            double lastKnownVerticalAccuracy,
                                            long lastLocationChange,
                                            long lastLocationChangeInDeviceTime) {
        try {
            // A fresh object is built on each call, so the stored value is fully replaced and
            // carries exactly these nine fields, with no earlier fields merged in.
            JSONObject locationObject = new JSONObject();

            // org.json rejects NaN or infinite doubles with a JSONException, so one such value,
            // for example a NaN altitude, skips the store and leads to the warning below, leaving
            // the previous location in place.
            locationObject.put("lastKnownLat", latitude);

            locationObject.put("lastKnownLng", longitude);

            locationObject.put("lastKnownAltitude", altitude);

            locationObject.put("lastKnownSpeed", speed);

            locationObject.put("lastKnownBearing", bearing);

            locationObject.put("lastKnownHorizontalAccuracy", lastKnownHorizontalAccuracy);

            locationObject.put("lastKnownVerticalAccuracy", lastKnownVerticalAccuracy);

            // Both timestamps are stored as longs, and their units and clock sources are whatever
            // the caller passed.
            locationObject.put("lastLocationChange", lastLocationChange);

            locationObject.put("lastLocationChangeInDeviceTime", lastLocationChangeInDeviceTime);

            // Writes through the global context rather than a caller-supplied one.
            setLastKnownLocation(TNAT_INTERNAL_Globals.getContext(), locationObject.toString());
        }
        catch (Exception ex) {
            // Failures are logged as a warning and swallowed, so callers cannot tell whether the
            // location was stored.
            TNAT_SDK_Logger.w(TNAT_SDK_LocationConfiguration.class.getName(), new StringBuilder("Error while storing location ").append(ex.getMessage()).toString());
        }
    }

    public static void setLastKnownLocation(Context context, String locationJSONObject) {
        // Stores the string as given, with no check here that it is JSON.
        TUConfiguration.setValueFromPreferenceKey(
                context,
                TUConfiguration.getMultiSDKPreferenceFileName(context),
                "loc_8",
                locationJSONObject);
    }

    public static int getForegroundLocationServerResponseTestDelta() {
        // Falls back to the general server response delta when "f_test3" is unset, so with neither
        // key stored the result is that method's default, 1.
        return TNAT_INTERNAL_Preference.getNATIntPreference(
                TNAT_INTERNAL_Globals.getContext(), "f_test3",
                getLocationServerResponseTestDelta());
    }

    public static int getForegroundLocationThroughputTestDelta() {
        // Uses the same fallback pattern: an unset "f_test4" yields
        // getLocationThroughputTestDelta, whose own default is 1.
        return TNAT_INTERNAL_Preference.getNATIntPreference(
                TNAT_INTERNAL_Globals.getContext(), "f_test4",
                getLocationThroughputTestDelta());
    }

    public static int getForegroundLocationTestTimeDelta() {
        // An unset "f_test5" yields getLocationTestTimeDelta, which itself defaults to
        // T_StaticDefaultValues.locationTestTimeDelta.
        return TNAT_INTERNAL_Preference.getNATIntPreference(
                TNAT_INTERNAL_Globals.getContext(), "f_test5",
                getLocationTestTimeDelta());
    }

    /**
     * Default is 20
     */
    public static int getLocationActiveUpdateTime() {
        // The key is the literal text of a method name and must match setLocationActiveUpdateTime
        // character for character, and renaming either method does not change it.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", 20);
    }

    /**
     * Default is 10
     */
    public static int getLocationPassiveUpdateTime() {
        // This key lacks the trailing parentheses used by the other method-name keys, and
        // setLocationPassiveUpdateTime writes this same spelling.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime", 10);
    }

    /**
     * A fixed value not backed by a preference, so setLocationUpdateDistance, which writes a
     * different key, does not change it.
     */
    public static long getMinimumLocationUpdateDistance() {
        return 5;
    }

    /**
     * Also a constant with no setter, separate from the stored active and passive update times.
     */
    public static long getMinimumLocationUpdateTime() {
        return 10;
    }

    public static int getLocationServerResponseTestDelta() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", 1);
    }

    public static int getLocationTestTimeDelta() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(
                TNAT_INTERNAL_Globals.getContext(),
                "loc_7",
                T_StaticDefaultValues.locationTestTimeDelta);
    }

    public static int getLocationThroughputTestDelta() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", 1);
    }

    public static int getLocationUpdateDistance() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()", 30);
    }

    public static int getLocationUpdateTimeBackground() {
        // Key "l3" defaults to 900 when nothing is stored, and setLocationUpdateTimeBackground
        // writes it.
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "l3", 900);
    }

    public static int getMinimumLocationAccuracy() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_1",
                T_StaticDefaultValues.minimumLocationAccuracy);
    }

    public static int getMinimumLocationAccuracyHAIL() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_3",
                T_StaticDefaultValues.minimumHAILLocationAccuracy);
    }

    public static int getMinimumLocationAge() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_0",
                T_StaticDefaultValues.minimumLocationAge);
    }

    public static int getMinimumLocationAgeHAIL() {
        return TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_2",
                T_StaticDefaultValues.minimumHAILLocationAge);
    }

    public static TTNATLocationRequestType getLocationType() {
        // The stored int is in the form returned by getPriority, which
        // getLocationRequestTypeFromInt maps back to the enum, so setLocationType must be given a
        // value in that same form.
        return TTNATLocationRequestType.getLocationRequestTypeFromInt(
                TNAT_INTERNAL_Preference.getNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                        "TNAT_SDK_LocationConfiguration.getLocationType()",
                        T_StaticDefaultValues.locationType.getPriority()));
    }

    public static boolean getRunTestsOnPassiveLocationUpdate() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(
                TNAT_INTERNAL_Globals.getContext(),
                "loc_6",
                T_StaticDefaultValues.runTestsOnPassiveLocationUpdate);
    }

    public static boolean getUseLocationAvailabilityFlag() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(
                TNAT_INTERNAL_Globals.getContext(),
                "loc_4",
                T_StaticDefaultValues.useLocationAvailabilityFlag);
    }

    public static boolean getUseLocationAvailabilityFlagHAIL() {
        return TNAT_INTERNAL_Preference.getNATBooleanPreference(
                TNAT_INTERNAL_Globals.getContext(),
                "loc_5",
                T_StaticDefaultValues.useLocationAvailabilityFlagHAIL);
    }

    /**
     * Once this is set, the foreground getter returns it and no longer falls back to the general
     * server response delta.
     */
    public static void setForegroundLocationServerResponseTestDelta(int flDelta) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "f_test3", flDelta);
    }

    public static void setForegroundLocationThroughputTestDelta(int ftDelta) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "f_test4", ftDelta);
    }

    public static void setForegroundLocationTestTimeDelta(int flDelf) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "f_test5", flDelf);
    }

    public static void setLocationActiveUpdateTime(int locationUpdateTime) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateTime()", locationUpdateTime);
    }

    public static void setLocationPassiveUpdateTime(int locationPassiveUpdatetime) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime",
                locationPassiveUpdatetime);
    }

    public static void setLocationServerResponseTestDelta(int srDelta) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta()", srDelta);
    }

    public static void setLocationTestTimeDelta(int ldelta) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_7", ldelta);
    }

    /**
     * Writes the key read by getLocationThroughputTestDelta, which also serves as the fallback for
     * getForegroundLocationThroughputTestDelta.
     */
    public static void setLocationThroughputeTestDelta(int ttDelta) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta()", ttDelta);
    }

    public static void setLocationUpdateDistance(int locationUpdateDistanceMeters) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationUpdateDistance()",
                locationUpdateDistanceMeters);
    }

    /**
     * Writes key "l3", the one read by getLocationUpdateTimeBackground.
     */
    public static void setLocationUpdateTimeBackground(int locationUpdateTimeForeground) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "l3",
                locationUpdateTimeForeground);
    }

    public static void setMinimumLocationAccuracy(int minimumLocationAccuracy) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_1", minimumLocationAccuracy);
    }

    public static void setMinimumLocationAccuracyHAIL(int minimumLocationAccuracyHAIL) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_3", minimumLocationAccuracyHAIL);
    }

    public static void setMinimumLocationAge(int minimumLocationAge) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_0", minimumLocationAge);
    }

    public static void setMinimumLocationAgeHAIL(int minimumLocationAgeHAIL) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_2", minimumLocationAgeHAIL);
    }

    /**
     * Takes the raw int rather than the enum, so the caller supplies the priority number that
     * getLocationType converts back.
     */
    public static void setLocationType(int locationType) {
        TNAT_INTERNAL_Preference.setNATIntPreference(TNAT_INTERNAL_Globals.getContext(),
                "TNAT_SDK_LocationConfiguration.getLocationType()", locationType);
    }

    public static void setRunTestsOnPassiveLocationUpdate(boolean runTestsOnPassiveLocationUpdate) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_6",
                runTestsOnPassiveLocationUpdate);
    }

    public static void setUseLocationAvailabilityFlag(boolean useLocationAvailabilityFlag) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_4",
                useLocationAvailabilityFlag);
    }

    public static void setUseLocationAvailabilityFlagHAIL(boolean useLocationAvailabilityFlagHAIL) {
        TNAT_INTERNAL_Preference.setNATBooleanPreference(TNAT_INTERNAL_Globals.getContext(),
                "loc_5",
                useLocationAvailabilityFlagHAIL);
    }

}
