/*
 * Every field gets its value once, in the constructor or as an initial value. The fields are
 * public and mutable, so readers see the settings as they stood when this instance was built.
 * TNAT_INTERNAL_Globals builds one lazily, and setConfiguration swaps it. Location values come
 * from TNAT_SDK_LocationConfiguration, the ICMP flag from TNAT_SDK_AutomationConfiguration, and
 * precision, filter, device-id flag, install floor and the four quotas from one TUDSCConfiguration
 * for the given context.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.ArrayList;

/**
 * Snapshot of the settings the running SDK reads: location settings from the SDK preferences,
 * quotas and filters from the dynamic server configuration, and fixed test parameters.
 */
class TNAT_SDK_ConfigurationContainer {
    /** Set when a QoS setting changed, so running tests pick up the new parameters. */
    public static boolean updateQoSParams = false;

    public int locationActiveUpdateTime;
    public int locationPassiveUpdateTime;
    public int locationUpdateTimeBackground;
    public int locationUpdateDistance;
    public int locationRequestType;
    public int locationTestTimeDelta;
    public int foregroundLocationTestTimeDelta;
    public int minimumLocationAge;
    public int minimumLocationAccuracy;
    public int minimumHAILLocationAge;
    public int minimumHAILLocationAccuracy;
    public boolean useLocationAvailabilityFlag;
    public boolean useLocationAvailabilityFlagHAIL;
    public boolean runTestsOnPassiveLocationUpdate;
    public int locationDecimalPrecision;
    public ArrayList<Double[]> collectionLocationFilter;
    public boolean enableDeviceID;
    /**
     * Neither this flag nor turnOffBackgroundCollection is loaded by the constructor, so both stay
     * false unless a caller assigns them.
     */
    public boolean enableEthernetAsWiFi = false;
    public boolean turnOffBackgroundCollection = false;
    public long tutFloorInstallInSeconds;
    public long monthlyCellularQuota;
    public long monthlyWifiQuota;
    public long videoCellularMonthlyQuota;
    public long videoWifiMonthlyQuota;
    public boolean icmpEnabled;
    /**
     * The ICMP and traceroute fields from here on are not set by the constructor. Each instance
     * starts with these literals, such as a max hop count of 30, until code assigns new ones.
     */
    public int icmpTestCount = 5;
    public int icmpTestSize = 56;
    public boolean enableTracerouteWithServerResponseTest = false;
    public int icmpTracerouteTestCount = 1;
    public int icmpTracerouteFirstWiFiHop = 1;
    public int icmpTracerouteFirstCellularHop = 1;
    public int icmpTracerouteMaxHopCount = 30;
    /**
     * The standby-bucket adjustment starts disabled, with the favourable threshold at WORKING_SET
     * and both factors at 1.0.
     */
    public boolean isAppStandByBucketDeltaFactorEnabled = false;
    public int inclusiveFavourableAppStandByBucket = TUEnums.AppStandByBucket.WORKING_SET.getValue();
    public double favourableAppStandbyBucketDeltaFactor = 1.0;
    public double unfavourableAppStandbyBucketDeltaFactor = 1.0;

    public TNAT_SDK_ConfigurationContainer(Context context) {
        locationActiveUpdateTime = TNAT_SDK_LocationConfiguration.getLocationActiveUpdateTime();
        locationPassiveUpdateTime = TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime();
        locationUpdateTimeBackground = TNAT_SDK_LocationConfiguration.getLocationUpdateTimeBackground();
        locationUpdateDistance = TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
        // Stores the priority value of the location type, not the type itself.
        locationRequestType = TNAT_SDK_LocationConfiguration.getLocationType().getPriority();
        locationTestTimeDelta = TNAT_SDK_LocationConfiguration.getLocationTestTimeDelta();
        foregroundLocationTestTimeDelta = TNAT_SDK_LocationConfiguration.getForegroundLocationTestTimeDelta();
        minimumLocationAge = TNAT_SDK_LocationConfiguration.getMinimumLocationAge();
        minimumLocationAccuracy = TNAT_SDK_LocationConfiguration.getMinimumLocationAccuracy();
        minimumHAILLocationAge = TNAT_SDK_LocationConfiguration.getMinimumLocationAgeHAIL();
        minimumHAILLocationAccuracy = TNAT_SDK_LocationConfiguration.getMinimumLocationAccuracyHAIL();
        useLocationAvailabilityFlag = TNAT_SDK_LocationConfiguration.getUseLocationAvailabilityFlag();
        useLocationAvailabilityFlagHAIL = TNAT_SDK_LocationConfiguration.getUseLocationAvailabilityFlagHAIL();
        runTestsOnPassiveLocationUpdate = TNAT_SDK_LocationConfiguration.getRunTestsOnPassiveLocationUpdate();
        // Copied when the instance is built, so a later setICMPTestEnabled call is not seen by
        // this container until a new one is made.
        icmpEnabled = TNAT_SDK_AutomationConfiguration.isICMPEnabled();

        // Fetched once, and all server-side values below are read from this same object.
        TUDSCConfiguration dsc = TUDSCConfiguration.getATuUpdater(context);
        locationDecimalPrecision = dsc.getLocationDecimalPrecision();
        collectionLocationFilter = dsc.getEnableCollectionLocationFilter();
        enableDeviceID = dsc.getEnableDeviceId();
        tutFloorInstallInSeconds = dsc.getTutFloorInstallInSeconds();
        monthlyCellularQuota = dsc.getMobileMonthlyQuota();
        monthlyWifiQuota = dsc.getWifiMonthlyQuota();
        videoCellularMonthlyQuota = dsc.getVideoMobileMonthlyQuota();
        videoWifiMonthlyQuota = dsc.getVideoWifiMonthlyQuota();
    }
}
