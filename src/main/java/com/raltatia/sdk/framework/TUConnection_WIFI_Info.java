/*
 * Takes one snapshot of the current Wi-Fi link (BSSID, SSID, frequency, channel width, Wi-Fi
 * standard, provisioner name and security type) when constructed, on top of the shared
 * connection-info base. Every field first gets a "not performed" default. An UNKNOWN connectivity
 * state stops there, and a missing WifiManager or WifiInfo switches the fields to error values
 * through setErrorFields. Otherwise each field is filled by a TUConnectionInformation helper, and
 * scan results are fetched only when the scan permission check passes. After construction the
 * getters only read the fields.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;


import java.util.List;

class TUConnection_WIFI_Info extends TUConnection_Info {
    private static final String TAG = "TUConnection_WIFI_Info";
    private String BSSID;
    private String SSID;
    private int WifiFreq;
    private int channelWidth;
    private String provisionerName;
    private int wifiSecurityType;
    private int wifiStandard;

    public TUConnection_WIFI_Info(Context context, long unixTime, TUConnectivityState connectionState) {
        super(unixTime, connectionState, connectionState == TUConnectivityState.UNKNOWN);
        // Defaults mark every value as not measured; they are what callers see when the state is
        // UNKNOWN.
        this.BSSID = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        this.SSID = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        this.WifiFreq = T_StaticDefaultValues.getDefaultErrorCode();
        this.channelWidth = TUEnums.WIFI_CHANNEL_WIDTH.NOT_PERFORMED.getValue();
        this.wifiStandard = TUEnums.WIFI_STANDARD.NOT_PERFORMED.getValue();
        this.provisionerName = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        this.wifiSecurityType = TUEnums.WIFI_SECURITY_TYPE.NOT_PERFORMED.getValue();
        // UNKNOWN returns before any system service is touched, so the not-performed defaults stay
        // as they are.
        if (connectionState == TUConnectivityState.UNKNOWN) {
            return;
        }
        TUWifiManager tuWifiManager = TUWifiManager.getInstance(context);
        if (!tuWifiManager.hasWifiManager()) {
            // Error values replace the defaults so a failed lookup can be told apart from one that
            // never ran.
            setErrorFields();
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "WifiManager system service could not be acquired when creating WiFi info object", null);
            return;
        }
        boolean isWifiScanAllowed = TUUtilityFunctions.hasPermissionsForWifiScan(context);
        // Stays null when scanning is not permitted or the manager throws, and the frequency and
        // channel-width helpers then receive null.
        List<ScanResult> list = null;
        WifiInfo wifiInfo = null;
        // If getConnectionInfo throws, wifiInfo stays null and error fields follow. If only
        // getScanResults throws, wifiInfo is kept and the fields are still filled, just without
        // scan data.
        try {
            wifiInfo = tuWifiManager.getConnectionInfo();
            if (isWifiScanAllowed) {
                list = tuWifiManager.getScanResults();
            }
        } catch (TUWifiManagerException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, new StringBuilder("TUWifiManagerException failed to get WifiInfo: ").append(e.getMessage()).toString(), e);
        }
        if (wifiInfo == null) {
            setErrorFields();
            return;
        }
        // BSSID is resolved before the channel width, because getWifiChannelWidth takes
        // this.BSSID, so these lines must keep their order.
        this.BSSID = TUConnectionInformation.getDeviceBssid(context, wifiInfo);
        this.SSID = TUConnectionInformation.getDeviceSsid(context, wifiInfo);
        this.WifiFreq = TUConnectionInformation.getCurrentConnectedWifiFrequency(context, wifiInfo, list);
        this.channelWidth = TUConnectionInformation.getWifiChannelWidth(context, list, isWifiScanAllowed, this.BSSID);
        this.wifiStandard = TUConnectionInformation.getWifiStandard(context, wifiInfo);
        this.provisionerName = TUConnectionInformation.getWifiProvisionerName(context, wifiInfo);
        this.wifiSecurityType = TUConnectionInformation.getWifiSecurityType(wifiInfo);
    }

    /**
     * Sets every field to its error marker. Channel width uses the UNKNOWN value, not an ERROR
     * one, and WifiFreq gets the same error code it already holds from the constructor defaults.
     */
    private void setErrorFields() {
        this.BSSID = T_StaticDefaultValues.getDefaultErrorCodeString();
        this.SSID = T_StaticDefaultValues.getDefaultErrorCodeString();
        this.WifiFreq = T_StaticDefaultValues.getDefaultErrorCode();
        this.channelWidth = TUEnums.WIFI_CHANNEL_WIDTH.UNKNOWN.getValue();
        this.wifiStandard = TUEnums.WIFI_STANDARD.ERROR.getValue();
        this.provisionerName = T_StaticDefaultValues.getDefaultErrorCodeString();
        this.wifiSecurityType = TUEnums.WIFI_SECURITY_TYPE.ERROR.getValue();
    }

    public String getBSSID() {
        return this.BSSID;
    }

    public int getChannelWidth() {
        return this.channelWidth;
    }

    public String getProvisionerName() {
        return this.provisionerName;
    }

    public String getSSID() {
        return this.SSID;
    }

    public int getWifiFreq() {
        return this.WifiFreq;
    }

    public int getWifiSecurityType() {
        return this.wifiSecurityType;
    }

    public int getWifiStandard() {
        return this.wifiStandard;
    }
}
