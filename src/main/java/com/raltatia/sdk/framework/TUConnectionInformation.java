/*
 * Static helpers that read the active network's transports and capabilities through
 * ConnectivityManager, and fall back to the telephony service state when no network is active.
 * They also pull Wi-Fi access-point and SIM details from WifiInfo, scan results and
 * TelephonyManager. Values a call cannot supply because of a missing permission, API level or
 * reading come back as the SDK's not-performed or error codes instead of null.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the current connection: Wi-Fi or mobile, roaming, service state, the Wi-Fi access point
 * and the SIM operator.
 */
final class TUConnectionInformation {
    private static final String TAG = "TUConnectionInformation";

    private TUConnectionInformation() {
    }

    /**
     * Null when the service or an active network is missing; callers treat null as having no
     * connection.
     */
    private static NetworkCapabilities activeCapabilities(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /**
     * ethernetAsWifi lets a wired link count as Wi-Fi; with no active network the result is false.
     */
    public static boolean isOnWifi(Context context, boolean ethernetAsWifi) {
        NetworkCapabilities caps = activeCapabilities(context);
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || ethernetAsWifi && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public static boolean isOnMobile(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** The kind of the active connection, roaming included; without one, whether calls are possible. */
    @SuppressLint("MissingPermission")
    public static TUConnectivityState getConnectivityState(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        // Roaming means the NOT_ROAMING capability is absent.
        boolean roaming = caps != null && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        if (caps != null) {
            // Wi-Fi is tested before cellular, so a network carrying both transports is reported
            // as Wi-Fi.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return roaming ? TUConnectivityState.WIFI_ROAMING : TUConnectivityState.WIFI;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return roaming ? TUConnectivityState.MOBILE_ROAMING : TUConnectivityState.MOBILE;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return TUConnectivityState.ETHERNET;
            }
            // Reached for an active network with none of the three transports tested.
            return TUConnectivityState.UNKNOWN;
        }
        // With no active network the service state decides: null gives NONE, in service gives a
        // call-only state (roaming per the service state), anything else NO_SERVICE.
        ServiceState ss = TUTelephonyManager.getInstance().getServiceState();
        if (ss == null) {
            return TUConnectivityState.NONE;
        }
        if (ss.getState() == ServiceState.STATE_IN_SERVICE) {
            return ss.getRoaming() ? TUConnectivityState.CALL_SERVICE_ONLY_ROAMING
                    : TUConnectivityState.CALL_SERVICE_ONLY;
        }
        return TUConnectivityState.NO_SERVICE;
    }

    public static TUServiceStateData getServiceStateData(Context context) {
        return TUTelephonyManager.getInstance().getServiceStateData();
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceBssid(Context context, WifiInfo wifiInfo) {
        // Reading the BSSID depends on location permission; without it, or when the BSSID is null,
        // the not-performed string is returned.
        if (!TUUtilityFunctions.checkLocationPermissionAvailability(context) || wifiInfo.getBSSID() == null) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        return wifiInfo.getBSSID();
    }

    public static String getDeviceSsid(Context context, WifiInfo wifiInfo) {
        String ssid = wifiInfo.getSSID();
        // WifiManager reports "<unknown ssid>" when it withholds the name, which is treated like a
        // missing permission.
        if (!TUUtilityFunctions.checkLocationPermissionAvailability(context) || ssid == null
                || WifiManagerUnknownSsid.equals(ssid)) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        // The surrounding quotes are stripped and commas become underscores, e.g. "\"Home,Net\""
        // becomes Home_Net, so the value holds no comma.
        return ssid.replace("\"", "").replace(",", "_");
    }

    private static final String WifiManagerUnknownSsid = "<unknown ssid>";

    /** MHz of the connected access point, from the connection or else its scan result. */
    public static int getCurrentConnectedWifiFrequency(Context context, WifiInfo wifiInfo, List<ScanResult> scans) {
        // A frequency of zero or below means the connection did not report one, so the scan with
        // the same BSSID is used, else the default error code.
        if (wifiInfo.getFrequency() > 0) {
            return wifiInfo.getFrequency();
        }
        ScanResult scan = findScan(scans, wifiInfo.getBSSID());
        return scan == null ? T_StaticDefaultValues.getDefaultErrorCode() : scan.frequency;
    }

    /**
     * BSSIDs are compared case-insensitively and the first match wins; a null list or BSSID gives
     * null.
     */
    private static ScanResult findScan(List<ScanResult> scans, String bssid) {
        if (scans == null || bssid == null) {
            return null;
        }
        for (ScanResult scan : scans) {
            if (bssid.equalsIgnoreCase(scan.BSSID)) {
                return scan;
            }
        }
        return null;
    }

    /** ScanResult channel width (CHANNEL_WIDTH_*) of the connected access point. */
    public static int getWifiChannelWidth(Context context, List<ScanResult> scans, boolean scanAllowed, String bssid) {
        // Scanning not allowed gives NOT_PERFORMED, while an allowed scan with no matching BSSID
        // gives UNKNOWN, so the two cases stay distinguishable.
        if (!scanAllowed) {
            return TUEnums.WIFI_CHANNEL_WIDTH.NOT_PERFORMED.getValue();
        }
        ScanResult scan = findScan(scans, bssid);
        return scan == null ? TUEnums.WIFI_CHANNEL_WIDTH.UNKNOWN.getValue() : scan.channelWidth;
    }

    public static int getWifiStandard(Context context, WifiInfo wifiInfo) {
        // WifiInfo.getWifiStandard exists from API 30.
        if (Build.VERSION.SDK_INT < 30) {
            return TUEnums.WIFI_STANDARD.NOT_PERFORMED.getValue();
        }
        return wifiInfo.getWifiStandard();
    }

    public static String getWifiProvisionerName(Context context, WifiInfo wifiInfo) {
        // The Passpoint provider name exists from API 29 and is null off Passpoint networks.
        if (Build.VERSION.SDK_INT < 29 || wifiInfo.getPasspointProviderFriendlyName() == null) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        return wifiInfo.getPasspointProviderFriendlyName();
    }

    public static int getWifiSecurityType(WifiInfo wifiInfo) {
        // getCurrentSecurityType exists from API 31.
        if (Build.VERSION.SDK_INT < 31) {
            return TUEnums.WIFI_SECURITY_TYPE.NOT_PERFORMED.getValue();
        }
        return wifiInfo.getCurrentSecurityType();
    }

    /** {mcc, mnc} of the SIM operator; error codes when it cannot be read. */
    public static String[] getSIMMCCandMNC(Context context, TelephonyManager tm) {
        String error = T_StaticDefaultValues.getDefaultErrorCodeString();
        String op = tm == null ? null : tm.getSimOperator();
        // The SIM operator string is a three-digit MCC followed by the MNC, e.g. "23415" gives
        // {"234", "15"}; anything under five characters gives two error codes.
        if (op == null || op.length() < 5) {
            return new String[] {error, error};
        }
        return new String[] {op.substring(0, 3), op.substring(3)};
    }

    public static String getSIMServiceProvider(TelephonyManager tm) {
        String name = tm == null ? null : tm.getSimOperatorName();
        // An empty name is treated like a missing one.
        return name == null || name.isEmpty() ? T_StaticDefaultValues.getDefaultErrorCodeString() : name;
    }

    /** Carrier id (or the specific carrier id) where the API level has it. */
    public static int getCarrierId(TelephonyManager tm, boolean specific, int minSdk) {
        // The caller supplies the API level its chosen call needs; below it, or without a
        // TelephonyManager, the not-performed code is returned.
        if (tm == null || Build.VERSION.SDK_INT < minSdk) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        }
        return specific ? tm.getSimSpecificCarrierId() : tm.getSimCarrierId();
    }

    public static String getSpecificCarrierName(TelephonyManager tm) {
        if (tm == null || Build.VERSION.SDK_INT < 29 || tm.getSimSpecificCarrierIdName() == null) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        return tm.getSimSpecificCarrierIdName().toString();
    }

    @SuppressLint("MissingPermission")
    public static String getGroupIdLevel1(TelephonyManager tm, boolean phonePermission) {
        // A false permission flag gives the not-performed string, whereas a SecurityException
        // raised anyway gives the error string.
        if (tm == null || !phonePermission) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        try {
            return getValidGroupIdLevel1(tm.getGroupIdLevel1());
        } catch (SecurityException e) {
            TNAT_SDK_Logger.w(TAG, "Group id level 1 not readable: " + e.getMessage());
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }

    /** A hex GID1, else the error code string. */
    public static String getValidGroupIdLevel1(String gid) {
        // Only one or more hex digits pass: "A1" is kept, while "FFZ", an empty string or null
        // give the error code.
        return gid != null && gid.matches("[0-9A-Fa-f]+") ? gid : T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /** GSM bit error rate 0..7 is valid (99 means unknown). */
    public static boolean isGsmBerValid(int ber) {
        // Anything outside 0..7, including the 99 unknown value, is invalid.
        return ber >= 0 && ber <= 7;
    }
}
