package com.raltatia.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import java.util.List;

/**
 * <b>This class contains static methods for setting configuration and initializing the SDK.</b><br>
 */
class TNAT_SDK
{

	// ======================================================================= |
	// Configuration Changing Methods
	// ======================================================================= |

	  /**
     * Enables or disables the ability to collect Wifi access points.
     * On disabling collecting Wifi scans will be stopped.
     * 
     * @param userInput
     *            if <b>true</b>, it enables collecting Wifi scans. Otherwise, if <b>false</b>,
     *            Wifi scanning will be disabled.<br>
     */
	public static void enableCollectingWifiScans(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(userInput);
	}

	 /**
     * Enables or disables the ability to check for updated configuration. <br>
     * <br>
     * 
     * @param isDynamicConfigurationEnabled
     *            if <b>true</b>, it enables checking for updated configuration. Otherwise, if <b>false</b>,
     *            the check will be disabled.<br>
     */
	public static void enableDynamicConfiguration(final boolean isDynamicConfigurationEnabled) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setDynamicConfigurationEnabled(isDynamicConfigurationEnabled);
	}

	 /**
     * Enables exporting over cellular. <br>
     * <b>Note: If data export file limit is currently exceeded set by using {@link #setHardFileSizeLimitation} or
     * {@link #setSoftFileSizeLimitation} is not exported.</b>
     * 
     * @param userInput
     *            if <b>true</b>, enables data export over cellular.<br>
     *            Otherwise, if <b>false</b>, neither QoS nor Connection data is exported over cellular.<br>
     */
	public static void enableExportOverCellular(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.exportOnCellular(userInput);
	}

	 /**
    * Enables exporting over Wifi. <br>
    * <b>Note: If data export file limit is currently exceeded set by using {@link #setHardFileSizeLimitation} or
    * {@link #setSoftFileSizeLimitation} is not exported.</b>
    *
    * @param userInput
    *            if <b>true</b>, enables data export over Wifi.<br>
    *            Otherwise, if <b>false</b>, neither QoS nor Connection data is exported over Wifi.<br>
    */
	public static void enableExportOverWiFi(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.exportOnWifi(userInput);
	}

	 /**
    * Enables ICMP test to be run. The reported Latency result will be affected by this, should be used only
    * when is safe do so.
    *
    * @param userInput
    *            if <b>true</b>, enables ICMP test.<br>
    */
	public static void enableICMPTest(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setICMPTestEnabled(userInput);
	}

	 /**
     * Sets the SDK to either active or passive mode.<br>
     * Make sure that the location permission is enabled.<br>
     * 
     * @param userInput
     *            if <b>true</b>, enables passive mode, otherwise puts the SDK into active mode.
     */
	public static void enablePassiveMode(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(userInput);
	}

	 /**
    * Enables periodic export of all SDK collected data.
    *
    * @param userInput
    *            if <b>true</b>, activates periodic export, otherwise if <b>false</b> deactivates it.
    */
	public static void enablePeriodicExporting(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enablePeriodicExport(userInput);
	}

	 /**
     * Enables or disables periodic Qos Test.
     * 
     * @param userInput
     *            if <b>true</b>, enables periodic Qos Test. Otherwise, if <b>false</b>, periodic Qos Test is disabled.
     */
	public static void enablePeriodicServerResponseTest(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(userInput);
	}

	 /**
     * Enables or disables periodic throughput test.
     * 
     * @param userInput
     *            if <b>true</b>, enables periodic throughput test. Otherwise, if <b>false</b>, periodic throughput test
     *            is disabled.
     */
	public static void enablePeriodicThroughputTest(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(userInput);
	}

	 /**
     * Enables or disables Qos Test on connection change.
     * 
     * @param userInput
     *            if <b>true</b>, enables Qos test on connection change. Otherwise, if <b>false</b>, Qos test on
     *            connection change is disabled.
     */
	public static void enableQoSTestOnConnectivityChange(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(userInput);
	}

	 /**
     * Enables Qos Test on location change.
     * 
     * @param enable
     *            if <b>true</b>, enables Qos test on location change. Otherwise, if <b>false</b>, Qos test on location
     *            change is disabled.
     */
	public static void enableQoSTestOnLocationChange(final boolean enable) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(enable);
	}

	 /**
     * Enables or disables server response test over mobile.
     * 
     * @param userInput
     *            if <b>true</b>, enables server response test over mobile. Otherwise, if <b>false</b>, server response
     *            test over mobile is disabled.
     */
	public static void enableServerResponseTestOverCellular(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(userInput);
	}

	 /**
     * Enables or disables server response test over Wifi.
     * 
     * @param userInput
     *            if <b>true</b>, enables server response test over Wifi. Otherwise, if <b>false</b>, server response
     *            test over Wifi is disabled.
     */
	public static void enableServerResponseTestOverWifi(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverWifi(userInput);
	}

	 /**
     * Enables or disables throughput test over mobile.
     * 
     * @param userInput
     *            if <b>true</b>, enables throughput test over mobile. Otherwise, if <b>false</b>, throughput test over
     *            mobile is disabled.
     */
	public static void enableThroughputTestOverCellular(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(userInput);
	}

	 /**
     * Enables or disables throughput test over Wifi.
     * 
     * @param userInput
     *            if <b>true</b>, enables throughput test over Wifi. Otherwise, if <b>false</b>, throughput test over
     *            Wifi is disabled.
     */
	public static void enableThroughputTestOverWifi(final boolean userInput) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.enableThroughputTestOverWifi(userInput);
	}

	 /**
     * Exports the collected data. You can optionally choose to clear all the collected data.<br>
     * <b>If data export over current type of connection is not active, you cannot export data.</b><br>
     * If you are <b>not allowed to export data</b> over current connection, the function returns <b>false</b>.<br>
     * <b>Note: If data export file limit is currently exceeded it will return false, unless -1 was passed
     * to either {@link #setHardFileSizeLimitation} or
     * {@link #setSoftFileSizeLimitation}.</b><br>
     *
     * @param clearDataOnExport
     *            if <b>true</b>, clears all QoS and Connection data form database.
     * @return true - if <b>export was initiated</b>.
     */
	public static boolean exportDB(final boolean clearDataOnExport) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// The two trailing false arguments are fixed for this public entry point; only the
		// clear-on-export choice comes from the caller.
		return TNAT_SDK_Helper.exportDB(clearDataOnExport, false, false);
	}

	/**
	 * Returns the <code>cursor</code> that iterates over all the <code>Connection</code> data. The collected data is
	 * easily available but it may take some time for the SDK to fill data in <code>Connection</code>
	 * table.<br>
	 * <br>
	 * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 */
	public static Cursor getConnectionDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
	}

	 /**
     * Returns the total number of <code>Connection</code> data points.<br>
     * <br>
     * 
     * @return Returns a non-negative count of Connection data points.<br>
     */
	public static int getConnectionDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_CONNECTION);
	}

	 /**
     * It is a convenience method to determine current type of connection.
     * 
     * @return the representation number of the last known connection type.
     */
	public static int getCurrentConnectionType() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Returns the number for the last recorded connection type, which may lag behind the live
		// network state.
		return TNAT_INTERNAL_Globals.getLastConnType().getRepNumber();
	}

	 /**
     * Returns the <code>cursor</code> that iterates over all the <code>Device</code> data.<br>
     * <br>
     * The SDK collects a small amount of data regarding mobile devices.<br>
     * The collected data is available only after the SDK has started to run.<br>
     * <br>
     * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
     *         <code>Cursor<code>.<br>
     */
	public static Cursor getDeviceDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_DEVICE);
	}

	 /**
     * Returns the active location update time.
     * 
     * @return the active location update time.
     */
	public static long getLocationActiveUpdateTime() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_LocationConfiguration.getLocationActiveUpdateTime();
	}

	 /**
     * Returns the priority of the configured location request type.
     * 
     * @return the priority of the location request type.
     */
	public static int getLocationRequestType() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_LocationConfiguration.getLocationType().getPriority();
	}

	 /**
    * The minimum distance in meters for location updates.
	* 
	* @return distance in meters. Use {@link #setLocationUpdateDistance} to set it.
	*/
    public static long getLocationUpdateDistance() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
	}

	 /**
     * Returns the number of packets that actually will be sent in the next server response test.
     * 
     * @return the number of packets currently set to test.
     */
	public static int getNumberOfServerResponseTestPackets() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets();
	}

	 /**
     * Returns the number of minutes that current periodic export frequency is set to.
     * 
     * @return periodic export frequency in minutes.
     */
	public static int getPeriodicExportFrequency() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
	}

	 /**
     * Returns the frequency of the periodic throughput test.
     * 
     * @return the periodic throughput test frequency.
     */
	public static int getPeriodicThroughputTestFrequency() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
	}

	 /**
     * Returns the <code>cursor</code> that iterates over all the <code>Qos</code> result data.<br>
     * <br>
     * Ensure that there is an appropriate location permission in place before requesting any location data.<br>
     * <br>
     * The collected data is easily available but it may take some time for the SDK to fill data in
     * <code>Qos</code> table.<br>
     * 
     * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
     *         <code>Cursor<code>.<br>
     */
	public static Cursor getQoSDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_QOS);
	}

	 /**
     * Returns the count of all the <code>Qos</code> result data.<br>
     * 
     * @return Returns number of rows in <code>Qos</code> table.<br>
     */
	public static int getQoSDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS);
	}

	/**
	 * Returns the <code>cursor</code> that iterates over all the <code>Secondary_Cell_Info</code> data.<br>
	 * <br>
	 * @return Returns <code>null</code> if the table is not exists in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 * @throws TUException
	 */
	public static Cursor getSecondaryCellInfoAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_SECONDARY_CELL_INFO);
	}

	 /**
     * Returns the number of minutes between each server response test if it is enabled.
     * 
     * @return number of minutes between each server response test.
     */
	public static int getServerResponseTestFrequency() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
	}

	 /**
     * Returns the current number of seconds of timeout for this type of test.
     * 
     * @return the number of seconds of timeout for this type of test.
     */
	public static int getServerResponseTestTimeOut() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_QOS_Configuration.getServerResponseTestTimeout();
	}

	 /**
     * Returns the number of seconds for the download part of the test.
     * 
     * @return the number of seconds for the download part of the test.
     */
	public static int getThroughputTestDownloadTimeOut() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeout();
	}

	 /**
     * Returns size in bytes of the throughput test traffic.<br>
     * 
     * @return the number of bytes for the throughput test traffic.
     */
	public static int getThroughputTestSize() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_QOS_Configuration.getTestSize().getNumberValue();
	}

	 /**
     * Returns the timeout (in seconds) for the upload part of the throughput test.
     * 
     * @return the timeout (in seconds) for the upload part of the throughput test.
     */
	public static int getThroughputTestUploadTimeOut() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeout();
	}

	 /**
    * Returns the <code>cursor</code> that iterates over all the <code>Video</code> result data.<br>
    * <br>
    * Ensure that there is an appropriate location permission in place before requesting any location data.<br>
    * <br>
    * The collected data is easily available but it may take some time for the SDK to fill data in
    * <code>Video</code> table.<br>
    *
    * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
    *         <code>Cursor<code>.<br>
    */
	public static Cursor getVideoDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_VIDEO);
	}

	 /**
    * Returns the <code>cursor</code> that iterates over all the <code>Video_ABR</code> data.<br>
    * <br>
    * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
    *         <code>Cursor<code>.<br>
    */
	public static Cursor getVideoABRDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_VIDEO_ABR);
	}

	 /**
    * Returns the list of video servers.<br>
    *
    * @return list of video servers.
    */
	public static List<TTQoSVideoConfig> getVideoTestServer() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.getVideoTestList();
	}

	 /**
     * Returns the <code>cursor</code> that iterates over all the <code>Wifi</code> data.<br>
     * <br>
     * The collected data is easily available but it may take some time for the SDK to fill
     * data in <code>Wifi</code> table.<br>
     * <br>
     * @return Returns <code>null</code> if the table is not existing in the database. <br>
     *         Otherwise returns the <code>Cursor<code>.<br>
     */
	public static Cursor getWifiDataAsCursor() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getAllData(TNAT_INTERNAL_Globals.getDbInstance(), TNAT_DB_Tables.DATABASE_TABLE_WIFI);
	}

	 /**
     * Returns the count of all the <code>Wifi</code> data.<br>
     * <br>
     * The collected data is easily available but it may take some time for the SDK to fill
     * data in <code>Wifi</code> table.<br>
     * <br>
     * @return Returns number of rows in <code>Wifi</code> table.<br>
     */
	public static int getWifiDataCount() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getTotalCountBasedOnId(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_WIFI);
	}

	 /**
     * Returns <code>true</code> if the collecting Wifi scans is enabled.
     */
	public static boolean isCollectingWifiScans() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();
	}

/**
	 * Returns <code>true</code> if check for configuration is enabled.
	 * <br>
	 * <br>
	 * 
	 * @return <code>true</code> if check for configuration are enabled.
	 */
	public static boolean isDynamicConfigurationEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();
	}

	 /**
     * Returns <code>true</code> if exporting over mobile is enabled.
     * 
     * @return <code>true</code> if exporting over mobile is enabled.
     */
	public static boolean isExportingOnCellular() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
	}

	 /**
     * Returns <code>true</code> if exporting over Wifi is enabled.
     * 
     * @return <code>true</code> if exporting over Wifi is enabled.
     */
	public static boolean isExportingOnWiFi() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
	}

	 /**
    * Returns <code>true</code> if ICMP is enabled.
    *
    * @return <code>true</code> if ICMP is enabled.
    */
	public static boolean isICMPTestEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isICMPEnabled();
	}

	/**
	 * Returns <code>true</code> if the SDK is in passive mode. You can modify this setting by calling
	 * {@link #enablePassiveMode(boolean)} method.<br>
	 */
	public static boolean isPassiveModeEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
	}

	 /**
     * Returns <code>true</code> if periodic Qos test is enabled.
     * 
     * @return <code>true</code> if periodic Qos test is enabled.
     */
	public static boolean isPeriodicServerResponseTestEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
	}

	 /**
     * Returns <code>true</code> if periodic throughput test is enabled.
     * 
     * @return <code>true</code> if periodic throughput test is enabled.
     */
	public static boolean isPeriodicThroughputTestEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
	}

	 /**
     * Returns <code>true</code> if Qos test on connectivity change is enabled.
     * 
     * @return <code>true</code> if Qos test on connectivity change is enabled.
     */
	public static boolean isQoSTestOnConnectivityChangeEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
	}

	 /**
     * Returns <code>true</code> if Qos test on location change is enabled.
     * 
     * @return <code>true</code> if Qos test on location change is enabled.
     */
	public static boolean isQoSTestOnLocationChange() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();
	}

	 /**
     * Returns <code>true</code> if server response over mobile test is enabled.
     * 
     * @return <code>true</code> if server response over mobile test is enabled.
     */
	public static boolean isServerResponseTestOverCellularEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled();
	}

	 /**
     * Returns <code>true</code> if server response over Wifi test is enabled.
     * 
     * @return <code>true</code> if server response over Wifi test is enabled.
     */
	public static boolean isServerResponseTestOverWifiEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled();
	}

	 /**
     * Returns <code>true</code> if throughput test over mobile is enabled.
     * 
     * @return <code>true</code> if throughput test over mobile is enabled.
     */
	public static boolean isThroughputTestOverCellularEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
	}

	 /**
     * Returns <code>true</code> if throughput test over Wifi is enabled.
     * 
     * @return <code>true</code> if throughput test over Wifi is enabled.
     */
	public static boolean isThroughputTestOverWifiEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled();
	}

	 /**
    * Returns <code>true</code> if video test on connection is enabled.
    *
    * @return <code>true</code> if video test on connection is enabled.
    */
	public static boolean isVideoTestOnConnectivityChangeEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isVideoOnConnectionEnabled();
	}

	 /**
    * Returns <code>true</code> if video test over cellular is enabled.
    *
    * @return <code>true</code> if video test over cellular is enabled.
    */
	public static boolean isVideoTestOverCellularEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isVideoOnCellularEnabled();
	}

	 /**
    * Returns <code>true</code> if video test over WiFi is enabled.
    *
    * @return <code>true</code> if video test over WiFi is enabled.
    */
	public static boolean isVideoTestOverWifiEnabled() throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TNAT_SDK_AutomationConfiguration.isVideoOnWiFiEnabled();
	}

	 /**
     * Registers the receiver to specific action defined in the SDK
     * 
     * <br>
     * <br>
     * <b>Via this method you can register to :</b><br>
     * <ul>
     * <li>{@link #getStopAction()}</li>
     * <li>{@link #getExportComplete_Action()}</li>
     * <li>{@link #getQoSTestAction()}</li>
     * <li>{@link #getMaximumDBFileSizeLimitExceeded_Action()}</li>
     * </ul>
     * <br>
     * <br>
     * This method is meant to work hand by hand with {@link #unRegisterReceiver(Context, BroadcastReceiver)}.
     * 
     * @return true if the broadcast manager has been found, false otherwise
     */
	public static boolean registerReceiver(final Context c, final BroadcastReceiver receiver, final IntentFilter i) {
		// Null arguments raise an unchecked RuntimeException that names which of the three was
		// null, instead of returning false; false is kept for a missing broadcast manager only.
		if (c == null || receiver == null || i == null) {
			throw new RuntimeException("All arguments must be initialized: Context is null:=" + (c == null ? "true" : "false")
					+ " BroadcastReceiver is null:=" + (receiver == null ? "true" : "false") + " IntentFilter is null:="
					+ (i != null ? "false" : "true"));
		} else {
			final TUBroadcastManager bman = TUBroadcastManager.getInstance(c);
			// Registration is skipped and false returned when no broadcast manager exists for the
			// context.
			if (bman != null) {
				bman.registerReceiver(receiver, i);
				return true;
			} else {
				return false;
			}
		}
	}

	 /**
     * Resets all settings to their original default values
     */
	public static void resetNATSettingsToDefaultValues() throws TUException {
		// Restore Passive Mode
		TNAT_SDK.enablePassiveMode(T_StaticDefaultValues.enablePassiveMode);

		// Periodic Response Test
		TNAT_SDK.enablePeriodicServerResponseTest(true);
		// 60 minutes is above the 30-minute floor, so the reset never throws here.
		TNAT_SDK.setPeriodicServerResponseTestFrequency(60, false);

		// Periodic TP Test
		TNAT_SDK.enablePeriodicThroughputTest(true);
		TNAT_SDK.setPeriodicThroughputTestFrequency(300, false);

		// QoS test on Connection change.
		TNAT_SDK.enableQoSTestOnConnectivityChange(true);
		// Video on connection change is turned off while QoS on connection change is turned on, so
		// a connectivity change triggers only the QoS test after a reset.
		TNAT_SDK.setVideoOnConnectionEnabled(false);

		// QoS Test on location change.
		TNAT_SDK.enableQoSTestOnLocationChange(T_StaticDefaultValues.enableQoSTestOnLocationChange);

		// QoS test over Mobile
		TNAT_SDK.enableServerResponseTestOverCellular(false);

		// TP test over Mobile
		TNAT_SDK.enableThroughputTestOverCellular(false);

		// QoS test over WiFi
		TNAT_SDK.enableServerResponseTestOverWifi(false);

		// TP test over WiFi
		TNAT_SDK.enableThroughputTestOverWifi(false);

		// Video test over cellular
		TNAT_SDK.setVideoOnCellularEnabled(false);

		// Video test over WiFi
		TNAT_SDK.setVideoOnWiFiEnabled(false);

		// Message Exports
		TNAT_SDK.enablePeriodicExporting(true);
		// 1440 minutes is one day; being non-zero, this also re-enables periodic export.
		TNAT_SDK.setPeriodicExportFrequency(1440);
		TNAT_SDK.enableExportOverCellular(T_StaticDefaultValues.exportOnCellular);
		TNAT_SDK.enableExportOverWiFi(T_StaticDefaultValues.exportOnWifi);
		// Soft limit is set before the hard limit; both accept -1 to disable the size limitation.
		TNAT_SDK.setSoftFileSizeLimitation(T_StaticDefaultValues.softFileLimit);
		TNAT_SDK.setHardFileSizeLimitation(T_StaticDefaultValues.hardFileLimit);

		// Enable ICMP
		TNAT_SDK.enableICMPTest(true);

		// Set new Location props
		TNAT_SDK.setLocationUpdateDistance(30);
		// The update time setters take milliseconds, so these reset values of 20, 10 and 900 must
		// each be at least the minimum update time or the reset throws partway through and leaves
		// later settings unchanged.
		TNAT_SDK.setLocationUpdateTime(20);
		TNAT_SDK.setLocationPassiveUpdateTime(10);
		TNAT_SDK.setLocationBackgroundUpdateTime(900);
		TNAT_SDK.setLocationRequestType(T_StaticDefaultValues.locationType.getPriority());

		// Wifi Scanning
		TNAT_SDK.enableCollectingWifiScans(false);

		// Minimum NAT Test delta
		TNAT_SDK.setMinimumPassiveTimeDelta(T_StaticDefaultValues.minPassiveTestDeltaInSeconds);
		TNAT_SDK.setMinimumResponseTimeDelta(T_StaticDefaultValues.minResponseTestDeltaInSeconds);
		TNAT_SDK.setMinThroughputTestDelta(T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);

		// Video tests
		TNAT_SDK.setVideoOnCellularEnabled(false);
		TNAT_SDK.setVideoOnWiFiEnabled(false);
		TNAT_SDK.setVideoOnConnectionEnabled(false);
		// The default video test list is passed as its string form, which setVideoTestServer
		// stores as given.
		TNAT_SDK.setVideoTestServer(T_StaticDefaultValues.VIDEO_TESTS.toString());

		// Enable dynamic configuration
		TNAT_SDK.enableDynamicConfiguration(true);
	}

	 /**
     * Sets the maximum storage limit up to which logs will be saved.
     * 
     * <br>
     * You can also set the value to -1 to disregard file size limitation.<br>
     * 
     * @param sizeOfHardLimitInBytes
     *            Preferred value to set in bytes.<br>
     * @see #setSoftFileSizeLimitation
     */
	public static void setHardFileSizeLimitation(final long sizeOfHardLimitInBytes) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_SystemConfiguration.setHardFileSizeLimitation(sizeOfHardLimitInBytes);
	}

	 /**
     * Sets the location update time used while the application is in background.
     * 
     * @param numberOfMilisecondsInBg
     *            update time to set.
     * @throws TUException
     *                thrown if the specified value is below the minimum location update time.
     */
	public static void setLocationBackgroundUpdateTime(final int numberOfMilisecondsInBg) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Compared against the same minimum as active and passive update times; only a lower bound
		// is enforced despite the message mentioning a maximum.
		if (numberOfMilisecondsInBg < TNAT_SDK.getMinimumLocationUpdateTime()) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_LocationConfiguration.setLocationUpdateTimeBackground(numberOfMilisecondsInBg);
	}

	 /**
    * Sets the passive location update time.
    *
    * @param numberOfMilliseconds
    *            update time to set.
    * @throws TUException
    *             thrown if the specified value is below the minimum location update time.
    */
	public static void setLocationPassiveUpdateTime(final int numberOfMilliseconds) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		if (numberOfMilliseconds < TNAT_SDK.getMinimumLocationUpdateTime()) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_LocationConfiguration.setLocationPassiveUpdateTime(numberOfMilliseconds);
	}

	/**
	 * Sets the location request type by its priority.
	 * 
	 * @param priority
	 *            priority of the location request type.
	 */
	public static void setLocationRequestType(final int priority) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_LocationConfiguration.setLocationType(priority);
	}

	 /**
    * Minimum distance between each location update event
    *
    * @param distanceInMeters
    *            Distance which will act as a trigger for a Location Dispatch
	* @throws TUException
	*             thrown if the specified value is below the minimum location update distance.
    **/
    public static void setLocationUpdateDistance(final int distanceInMeters) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Only the lower bound is checked; the stored distance is an int while the getter returns
		// long.
		if (distanceInMeters < TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateDistance()) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(distanceInMeters);
	}

/**
	 * Sets the active location update time.
	 * 
	 * @param numberOfMilisecondsActive
	 *            update time to set.
	 * @throws TUException
	 *                thrown if the specified value is below the minimum location update time.
	 */
	public static void setLocationUpdateTime(final int numberOfMilisecondsActive) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		if (numberOfMilisecondsActive < TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateTime()) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_LocationConfiguration.setLocationActiveUpdateTime(numberOfMilisecondsActive);
	}

	 /**
	 * Sets the minimum delta between throughput tests, for both cellular and Wifi.
	 * 
	 * @param minCellTpDelta
     *             minimum delta between throughput tests
	 */
	private static void setMinThroughputTestDelta(final int minCellTpDelta) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// One value is written to both the cellular and the Wifi throughput delta, so they cannot
		// differ after this call.
		TNAT_SDK_AutomationConfiguration.setMinCellularThroughputTestDelta(minCellTpDelta);
		TNAT_SDK_AutomationConfiguration.setMinWifiThroughputTestDelta(minCellTpDelta);
	}

	 /**
     * <b>Hidden</b>
     * 
     * Sets the number of seconds between each per-defined passive test. Note that you also
     * have to <b>enable</b> those tests in order for them to be triggered.
     * 
     * @param secondsOfDelta
     *            Time (seconds) between th triggering a passive test
     */
	private static void setMinimumPassiveTimeDelta(final long secondsOfDelta) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setMinPassiveTestDelta(secondsOfDelta);
	}

	 /**
     * Sets the number of seconds between each per-defined NAT test. Note that you also
     * have to <b>enable</b> those tests in order for them to be triggered.
     * 
     * @param secondsOfDelta
     *            Time (seconds) between th triggering a NAT test
     */
	private static void setMinimumResponseTimeDelta(final long secondsOfDelta) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setMinResponseTestDelta(secondsOfDelta);
	}

	 /**
     * Sets number of packets to calculate each server response test.<br>
     * <br>
     * Attention: It cannot be lower than default value or higher than maximum value.<br>
     * Hint: There are constants defined for the minimum and maximum
     * threshold {@link #getMinimumNumberOfPackets()} and {@link #getMaximumNumberOfPackets()}
     * 
     * @param numberOfPackets
     *            number of packets to set.
     * @throws TUException
     *             if preferred number of packets is below minimum or above maximum threshold.
     */
	public static void setNumberOfServerResponseTestPackets(final int numberOfPackets) throws TUException {
		// Range is checked before the initialization check, so an out-of-range count throws even
		// when the SDK is not initialized. The lower bound is the default packet count, not a
		// separate minimum, and both bounds are inclusive.
		if (numberOfPackets < T_StaticDefaultValues.getDefaultPacketsToSend()
				|| numberOfPackets > T_StaticDefaultValues.getMaximumPacketsToSend()) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_Helper.checkInitialization();
		// Flag is raised before the new value is stored, so a reader that sees the flag may
		// briefly still read the previous packet count.
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(numberOfPackets);
	}

	 /**
     * Sets the number of minutes between each per-defined periodic export.
     * 
     * @param minutesOfDelta
     *            Time (minutes) between th triggering a periodic export.<br>
     *            To disable periodic exporting set the delta value to 0.
     *            You can also disable periodic exporting by calling {@link #enablePeriodicExporting(boolean)} with
     *            <code>false</code> as param.<br>
     */
	public static void setPeriodicExportFrequency(final int minutesOfDelta) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// A delta of 0 turns periodic export off and any other value turns it on, so this setter
		// overrides an earlier enablePeriodicExporting call. Negative values also enable export.
		if (minutesOfDelta == 0) {
			TNAT_SDK_AutomationConfiguration.enablePeriodicExport(false);
		} else {
			TNAT_SDK_AutomationConfiguration.enablePeriodicExport(true);
		}
		// The frequency is stored even when it is 0, so reading it back after disabling returns 0.
		TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(minutesOfDelta);
	}

	 /**
     * Sets the frequency of the periodic server response test.
     * 
     * @param minutesOfDelta
     *            the frequency to set.
     * @param debugging
     *            if <code>true</code>, the minimum threshold is not checked.
     * @throws TUException
     *                thrown if the specified value is below the minimum threshold.
     */
	public static void setPeriodicServerResponseTestFrequency(final int minutesOfDelta, final boolean debugging)
			throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Without the debugging flag the minimum is 30 minutes, inclusive; passing true skips the
		// check entirely, allowing 0 or negative values.
		if (!debugging && minutesOfDelta < 30) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(minutesOfDelta);
	}

	 /**
     * Sets the frequency of the periodic throughput test.
     * 
     * @param minutesOfDelta
     *            the frequency to set.
     * @param isDebugging
     *            if <code>true</code>, the minimum threshold is not checked.
     * @throws TUException
     *                thrown if the specified value is below the minimum threshold.
     */
	public static void setPeriodicThroughputTestFrequency(final int minutesOfDelta, final boolean isDebugging)
			throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Without the debugging flag the minimum is 120 minutes, inclusive;
		// resetNATSettingsToDefaultValues passes 300 with false, which passes this check.
		if (!isDebugging && minutesOfDelta < 120) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_AutomationConfiguration.setPeriodicThroughputFrequency(minutesOfDelta);
	}

	 /**
     * Sets current number of seconds for the timeout for a server response test.
     * 
     * <br>
     * cannot be lower than default value.<br>
     * 
     * @param numberOfSeconds
     *            desired number of seconds for maximum timeout.
     * @throws TUException
     *             if preferred number of timeout is below default threshold.
     */
	public static void setServerResponseTestTimeOut(final int numberOfSeconds) throws TUException {
		// The default timeout is held in milliseconds while the argument is in seconds, so it is
		// divided by 1000 before comparing. Integer division truncates, so a default of 2500 ms
		// gives a floor of 2 seconds.
		if (numberOfSeconds < T_StaticDefaultValues.getDefaultServerResponseTimeOut() / 1000) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_Helper.checkInitialization();
		// Marks QoS parameters as changed so the new timeout is picked up by the next test rather
		// than only the stored value changing.
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		TNAT_SDK_QOS_Configuration.setServerResponseTestTimeout(numberOfSeconds);
	}

	 /**
     * Sets the preferred minimum storage limit up to which logs will be saved. <br>
     * You can also set the value to -1 to disregard file size limitation.<br>
     * 
     * @param sizeOfSoftLimitInBytes
     *            Preferred value to set in bytes.<br>
     * @see #setHardFileSizeLimitation
     */
	public static void setSoftFileSizeLimitation(final long sizeOfSoftLimitInBytes) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_SystemConfiguration.setSoftFileSizeLimitation(sizeOfSoftLimitInBytes);
	}

	 /**
     * Sets the current number of seconds for the download part of the test.
     * 
     * <br>
     * <b>It cannot be lower than default value.</b>
     * 
     * @param numberOfSeconds
     *            desired number of seconds for download timeout.
     * @throws TUException
     *             if preferred number of timeout is below default threshold.
     */
	public static void setThroughputTestDownloadTimeOut(final int numberOfSeconds) throws TUException {
		// Same unit conversion as the server response timeout: default milliseconds divided by
		// 1000 gives the minimum whole seconds accepted.
		if (numberOfSeconds < T_StaticDefaultValues.getDefaultDownloadTimeout() / 1000) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeout(numberOfSeconds);
	}

	 /**
     * Sets throughput test file size in a supported test size.<br>
     * 
     * @param size
     *            desired test size, please see
     *            {@link TTQoSTestSize}
     */
	public static void setThroughputTestSize(final int size) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		// The int is mapped to a supported test size before storing; what happens for an
		// unsupported int is decided by that mapping, not here.
		TNAT_SDK_QOS_Configuration.setTestSize(TTQoSTestSize.getTestSizeFromInt(size));
	}

	 /**
     * Sets the current number of seconds for the upload part of the test.
     * 
     * <br>
     * cannot be lower than default value.
     * 
     * @param numberOfSeconds
     *            desired number of seconds for upload timeout.
     * @throws TUException
     *             if preferred number of timeout is below threshold.
     */
	public static void setThroughputTestUploadTimeOut(final int numberOfSeconds) throws TUException {
		// Upload floor is the default upload timeout in milliseconds divided by 1000; values equal
		// to that floor are accepted.
		if (numberOfSeconds < T_StaticDefaultValues.getDefaultUploadTimeout() / 1000) {
			throw new TUException(
					"Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		}
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_ConfigurationContainer.updateQoSParams = true;
		TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeout(numberOfSeconds);
	}

	 /**
    * Sets the video over cellular automation configuration.
    *
    * <br>
    * <br>
    * 
    * @param videoOnCell
    *            desired preference.
    * @throws TUException
    *             if the SDK is not initialized.
    */
	public static void setVideoOnCellularEnabled(final boolean videoOnCell) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setVideoOnCellularEnabled(videoOnCell);
	}

	 /**
    * Sets the video based on connection change automation configuration.
    *
    * <br>
    * <br>
    * 
    * @param videoOnConnectionChange
    *            desired preference.
    * @throws TUException
    *             if the SDK is not initialized.
    */
	public static void setVideoOnConnectionEnabled(final boolean videoOnConnectionChange) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setVideoOnConnectionEnabled(videoOnConnectionChange);
	}

	 /**
    * Sets the video over WiFi automation configuration.
    *
    * <br>
    * <br>
    *
    * @param videoOnWifi
    *            desired preference.
    * @throws TUException
    *             if the SDK is not initialized.
    */
	public static void setVideoOnWiFiEnabled(final boolean videoOnWifi) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setVideoOnWiFiEnabled(videoOnWifi);
	}

	/**
	 * Sets the list of video test servers.
	 *
	 * @param videoTests
	 *            the video test list.
	 */
	public static void setVideoTestServer(final String videoTests) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		TNAT_SDK_AutomationConfiguration.setVideoTestList(videoTests);
	}

	 /**
     * Unregisters a receiver previously registered with
     * {@link #registerReceiver(Context, BroadcastReceiver, IntentFilter)}.
     *
     * @return true if the broadcast manager has been found, false otherwise
     */
	public static boolean unRegisterReceiver(final Context c, final BroadcastReceiver receiver) {
		// Mirrors registerReceiver: nulls throw, a missing broadcast manager returns false.
		if (c == null || receiver == null) {
			throw new RuntimeException("All arguments must be initialized: Context is null:=" + (c == null ? "true" : "false")
					+ " BroadcastReceiver is null:=" + (receiver != null ? "false" : "true"));
		} else {
			final TUBroadcastManager bman = TUBroadcastManager.getInstance(c);
			if (bman != null) {
				bman.unregisterReceiver(receiver);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the <code>Cursor</code> that iterates over all the <code>Connection</code> data starting from
	 * <code>startID</code> to <code>endID</code>. The collected Connection data is easily available but it may take
	 * some time for the SDK to fill data in <code>Connection</code> table.<br>
	 * <br>
	 * @param startID
	 *            The starting row <code>ID</code> of specified range.
	 * @param endID
	 *            The end row <code>ID</code> of specified range (list is closed from both sides).
	 * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 */
	public static Cursor getConnectionDataAsCursor(final int startID, final int endID) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		// Both startID and endID are included in the range.
		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, startID, endID);
	}

	/**
	 * Returns the <code>Cursor</code> that iterates over all the <code>Qos</code> data starting from <code>startID</code>
	 * to <code>endID</code>. The collected data is easily available but it may take some time for the
	 * SDK to fill data in <code>Qos</code> table.<br>
	 * <br>
	 * <br>
	 * Ensure that there is an appropriate location permission in place before requesting any location data.<br>
	 * <br>
	 * @param startID
	 *            The starting row <code>ID</code> of specified range.
	 * @param endID
	 *            The end row <code>ID</code> of specified range (list is closed from both sides).
	 * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 */
	public static Cursor getQoSDataAsCursor(final int startID, final int endID) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_QOS, startID, endID);
	}

	/**
	 * Returns the <code>cursor</code> that iterates over all the <code>Secondary_Cell_Info</code> data starting from
	 * <code>startID</code> to <code>endID</code>.
	 * 
	 * @param startID
	 *            The starting row <code>ID</code> of specified range.
	 * @param endID
	 *            The end row <code>ID</code> of specified range (list is closed from both sides).
	 * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 */
	public static Cursor getSecondaryCellInfoAsCursor(final int startID, final int endID) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_SECONDARY_CELL_INFO, startID, endID);
	}

	/**
	 * Returns the <code>Cursor</code> that iterates over all the <code>Wifi</code> data starting from
	 * <code>startID</code> to <code>endID</code>.
	 * The collected data is easily available but it may take some time for the SDK to fill data
	 * in <code>Wifi</code> table.<br>
	 * 
	 * @param startID
	 *            The starting row <code>ID</code> of specified range.
	 * @param endID
	 *            The end row <code>ID</code> of specified range (list is closed from both sides).
	 * @return Returns <code>null</code> if the table is not existing in the database. Otherwise returns the
	 *         <code>Cursor<code>.<br>
	 */
	public static Cursor getWifiDataAsCursor(final int startID, final int endID) throws TUException {
		TNAT_SDK_Helper.checkInitialization();
		return TUDBUtilityFunctions.getCursorBasedOnIdRange(TNAT_INTERNAL_Globals.getDbInstance(),
				TNAT_DB_Tables.DATABASE_TABLE_WIFI, startID, endID);
	}

	/**
	 * Every member is static, so an instance carries no state.
	 */
	public TNAT_SDK() {}

	public static void clearLogs() {
		// Clearing runs on the SDK handler thread, so this returns before logs are cleared. The
		// initialization check happens inside the task, so a failure is only printed, never thrown
		// to the caller.
		TNAT_SDK_HandlerThread.postTask(new Runnable() {

			@Override
			public void run() {
				try {
					TNAT_SDK_Helper.checkInitialization();
					// Current time is passed as the cutoff for clearing logs, taken when the task
					// runs, not when clearLogs was called.
					TNAT_SDK_Helper.clearLogs(System.currentTimeMillis());
				} catch (TUException e) {
					e.printStackTrace();
				}
			}

		});
	}

	public static String getConnectivityChangedTime_Extra() {
		return TUSDKCallbacks.getConnectivityChangedTime_Extra();
	}

	public static String getConnectivityChangedType_Extra() {
		return TUSDKCallbacks.getConnectivityChangedType_Extra();
	}

	public static String getConnectivityChanged_Action() {
		return TUSDKCallbacks.getConnectivityChanged_Action();
	}

	public static String getDK(final Context context) {
		return TUConfiguration.getCheckedDeploymentKey(context);
	}

	public static String getExportCompleteSuccess_Extra() {
		return TUSDKCallbacks.getExportCompleteSuccess_Extra();
	}

	public static String getExportComplete_Action() {
		return TUSDKCallbacks.getExportComplete_Action();
	}

	public static String getIdentifier(final Context context) {
		return TUDeviceID.getDeviceIDPreference(context);
	}

	public static String getMaximumDBFileSizeLimitExceeded_Action() {
		return TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action();
	}

	public static int getMaximumNumberOfPackets() {
		return T_StaticDefaultValues.getMaximumPacketsToSend();
	}

	public static long getMinimumLocationUpdateDistance() {
		return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateDistance();
	}

	public static long getMinimumLocationUpdateTime() {
		return TNAT_SDK_LocationConfiguration.getMinimumLocationUpdateTime();
	}

	public static int getMinimumNumberOfPackets() {
		return T_StaticDefaultValues.getDefaultPacketsToSend();
	}

	public static String getNewDSCAction() {
		return T_StaticDefaultValues.getNewDscProcessedAction();
	}

	public static String getQoSTestAction() {
		return T_StaticDefaultValues.getNAT_TP_ACTION();
	}

	public static String getQoSTestExtraPassed() {
		return T_StaticDefaultValues.isQosTestPassed();
	}

	public static String getQoSTestStartedExtraHasTp() {
		return T_StaticDefaultValues.getQoSTestStartedExtraHasTp();
	}

	public static String getQosTestExtraHasThroughput() {
		return T_StaticDefaultValues.getQosThroughputActionExtraHasTp();
	}

	public static String getQosTestStartedAction() {
		return T_StaticDefaultValues.getQosTestStartedAction();
	}

	public static String getStopAction() {
		return T_StaticDefaultValues.getStopAction();
	}

	public static String getStopActionReason() {
		return T_StaticDefaultValues.getStopActionReason();
	}

	public static void initializeRunningInService(final String deploymentKey, final Application c) {
		// Initialization is queued on the SDK handler thread, so isInitialized may still return
		// false right after this call.
		TNAT_SDK_HandlerThread.postTask(new Runnable() {

			@Override
			public void run() {
				TNAT_SDK_Helper.fullInitialize(deploymentKey, c, true, false);
			}
		});
	}

	public static boolean isCellularConnected(final Context context) {
		return TUConnectionInformation.isOnMobile(context);
	}

	public static boolean isInitialized() {
		return TNAT_EXTERNAL_Globals.isInitialized();
	}

	public static boolean isLocationAvailable(final Context context) {
		return TUUtilityFunctions.checkLocationPermissionAvailability(context);
	}

	public static boolean isNATRelease() {
		return TNAT_SDK_SystemConfiguration.isNatRelease();
	}

	public static boolean isPermissionAvailable(final Context context, final String permission) {
		return TUUtilityFunctions.advancedCheckforPermission(context, permission);
	}

	public static boolean isRunning() {
		return TNAT_EXTERNAL_Globals.isRunning();
	}

	public static boolean isWifiConnected(final Context context) {
		return TUConnectionInformation.isOnWifi(context, false);
	}

	public static void sendBroadcast(final Context c, final Intent i) {
		// Unlike registerReceiver, the manager is not checked for null here, and no initialization
		// check is made before sending.
		TUBroadcastManager.getInstance(c).sendBroadcast(i);
	}

	/**
	 * Writes the initialization flag directly, without running initialization or stop; later calls
	 * that pass checkInitialization rely on this flag.
	 */
	public static void setVar(final boolean variable) {
		TNAT_EXTERNAL_Globals.setisInitialized(variable);
	}

	public static void stop() {
		// Stopping is queued like initialization; tasks posted before it run first, and any
		// TUException is only printed.
		TNAT_SDK_HandlerThread.postTask(new Runnable() {

			@Override
			public void run() {
				try {
					TNAT_SDK_Helper.fullStop(true, false);
				} catch (TUException e) {
					e.printStackTrace();
				}
			}
		});
	}



}
