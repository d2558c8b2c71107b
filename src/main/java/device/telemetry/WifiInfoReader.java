/*
 * Reads the current Wi-Fi connection for telemetry from WifiManager, from the matching scan
 * result, from a shared traffic snapshot and, for carrier names, from TelephonyManager. Most
 * getters start from getConnectionInfo, which returns data only when permissionChecker.isDenied()
 * returns true, or from getCurrentScanResult. Each getter makes its own fresh query, and many add
 * an SDK-level check through DeviceSdk so that newer platform fields come back as null on older
 * releases.
 */
package device.telemetry;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.device2.DeviceSdk;
import task.stats.DateTimeRepository;
import app.status.StatusFlags;
import app.net.TrafficSnapshot;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WifiInfoReader implements WifiStatus {
    public final WifiManager wifiManager;
    public final StatusFlags permissionChecker;
    public final DeviceSdk capabilities;
    /**
     * The byte counters are read from this shared snapshot under its lock rather than from
     * WifiManager.
     */
    public TrafficSnapshot trafficStats;
    public final TelephonyManager telephonyManager;
    public final DateTimeRepository timeSource;

    public WifiInfoReader(
            WifiManager wifiManager,
            StatusFlags permissionChecker,
            DeviceSdk capabilities,
            TelephonyManager telephonyManager,
            DateTimeRepository timeSource,
            TrafficSnapshot trafficStats
    ) {
        this.wifiManager = wifiManager;
        this.permissionChecker = permissionChecker;
        this.capabilities = capabilities;
        this.telephonyManager = telephonyManager;
        this.timeSource = timeSource;
        this.trafficStats = trafficStats;
    }

    @Override
    public final Boolean isHiddenSsid() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            // getHiddenSSID has no SDK gate and depends only on the permission-gated connection
            // info.
            return Boolean.valueOf(connectionInfo.getHiddenSSID());
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getCurrentSecurityType() {
        // Android 12 is checked before the connection is fetched, so older releases never query
        // WifiManager here.
        if (this.capabilities.isAndroid12OrLater()) {
            WifiInfo connectionInfo = getConnectionInfo();
            if (connectionInfo != null) {
                return Integer.valueOf(connectionInfo.getCurrentSecurityType());
            }
            return null;
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getChannelWidth() {
        ScanResult currentScanResult = getCurrentScanResult();
        // The scan-result fields share one rule: they are null when no scan entry matches the
        // connection, and null below Marshmallow.
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Integer.valueOf(currentScanResult.channelWidth);
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getWifiStandard() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo == null || !this.capabilities.isAndroid11OrLater()) {
            return null;
        }
        // The Wi-Fi standard is read only from Android 11 on and is returned as the platform's
        // integer code.
        return Integer.valueOf(connectionInfo.getWifiStandard());
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getSubscriptionId() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo == null || !this.capabilities.isAndroid12OrLater()) {
            return null;
        }
        return Integer.valueOf(connectionInfo.getSubscriptionId());
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getCenterFreq1() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Integer.valueOf(currentScanResult.centerFreq1);
    }

    @Override
    @SuppressLint("NewApi")
    public final String getVenueName() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        // venueName is a CharSequence on ScanResult and is converted to String here.
        return currentScanResult.venueName.toString();
    }

    @Override
    @SuppressLint("NewApi")
    public final String getOperatorFriendlyName() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return currentScanResult.operatorFriendlyName.toString();
    }

    @Override
    @SuppressLint("NewApi")
    public final Boolean isPasspointNetwork() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Boolean.valueOf(currentScanResult.isPasspointNetwork());
    }

    @Override
    @SuppressLint("NewApi")
    public final Boolean is80211mcResponder() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Boolean.valueOf(currentScanResult.is80211mcResponder());
    }

    @Override
    @SuppressLint("NewApi")
    public final Boolean isWifiEnabled() {
        if (this.permissionChecker.isDenied()) {
            WifiManager manager = this.wifiManager;
            if (manager == null) {
                return null;
            }
            // The enabled state uses the same isDenied() gate as the connection reader but queries
            // the manager directly.
            return Boolean.valueOf(manager.isWifiEnabled());
        }
        return null;
    }

    @Override
    public final Long getRxBytes() {
        TrafficSnapshot tracker = this.trafficStats;
        Long rxBytes;
        // Synchronizing on the snapshot's lock gives a consistent read against any code that holds
        // the same lock.
        synchronized (tracker.lock) {
            rxBytes = (Long) tracker.rxBytes;
        }
        return rxBytes;
    }

    @Override
    public final String getSupplicantState() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            // The supplicant state is returned in its string form.
            return connectionInfo.getSupplicantState().toString();
        }
        return null;
    }

    @Override
    public final Integer getLinkSpeed() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            // getLinkSpeed is read on every release, so no SDK gate is applied.
            return Integer.valueOf(connectionInfo.getLinkSpeed());
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getRxSpeed() {
        WifiInfo connectionInfo = getConnectionInfo();
        // Receive link speed in Mbps is read only from Android 10 on; older releases get null
        // rather than a substitute.
        if (connectionInfo == null || !this.capabilities.isAndroid10OrLater()) {
            return null;
        }
        return Integer.valueOf(connectionInfo.getRxLinkSpeedMbps());
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getCenterFreq0() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Integer.valueOf(currentScanResult.centerFreq0);
    }

    @Override
    public final Integer getIpAddress() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        // The IP address is the raw int from WifiInfo, not converted to text.
        return Integer.valueOf(connectionInfo.getIpAddress());
    }

    @Override
    public final Long getTxBytes() {
        TrafficSnapshot tracker = this.trafficStats;
        Long txBytes;
        synchronized (tracker.lock) {
            txBytes = (Long) tracker.txBytes;
        }
        return txBytes;
    }

    @Override
    public final String getSsid() {
        WifiInfo connectionInfo = getConnectionInfo();
        // A null connection gives a null SSID, which the check below returns unchanged.
        String ssid = connectionInfo != null ? connectionInfo.getSSID() : null;
        // Strip the surrounding quotes the platform adds to UTF-8 SSIDs.
        if (ssid == null || ssid.length() == 0 || ssid.charAt(0) != '\"' || ssid.charAt(ssid.length() - 1) != '\"') {
            return ssid;
        }
        // For example, "\"Home\"" becomes Home, while a value without quotes at both ends, such as
        // <unknown ssid>, is returned unchanged.
        return ssid.substring(1, ssid.length() - 1);
    }

    @Override
    @SuppressLint("NewApi")
    public final String getSimOperatorName() {
        Integer subscriptionId;
        String str = null;
        // Returns null unless all of these hold: Android 12 or later, isDenied() true, and a
        // connection subscription id that is neither null nor -1.
        if (!this.capabilities.isAndroid12OrLater() || !this.permissionChecker.isDenied() || (subscriptionId = getSubscriptionId()) == null || subscriptionId.intValue() == -1) {
            return null;
        }
        // A TelephonyManager scoped to that subscription is created, so the SIM state and the
        // operator name come from that subscription.
        TelephonyManager subscriptionTelephony = this.telephonyManager.createForSubscriptionId(subscriptionId.intValue());
        // Only a SIM state of 5 goes on to read the name; any other state returns null.
        if (subscriptionTelephony.getSimState() != 5) {
            return null;
        }
        String simOperatorName = subscriptionTelephony.getSimOperatorName();
        // An empty operator name is reported as null, so callers see one value for both missing
        // and blank names.
        if (!simOperatorName.equals("")) {
            str = simOperatorName;
        }
        return str;
    }

    @Override
    public final String getCapabilities() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null) {
            return null;
        }
        // The capabilities string is returned with no SDK check, unlike most scan-result fields.
        return currentScanResult.capabilities;
    }

    @Override
    @SuppressLint("NewApi")
    public final Long getScanResultAge() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null) {
            return null;
        }
        // Boot-relative time in nanoseconds is converted to microseconds to match the scan
        // timestamp. For example, 5,000,000,000 ns becomes 5,000,000 µs, and with a timestamp of
        // 4,200,000 the age is 800,000 µs.
        return Long.valueOf(TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS) - currentScanResult.timestamp);
    }

    @Override
    public final Integer getRssi() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        return Integer.valueOf(connectionInfo.getRssi());
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getTxSpeed() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            // From Android 10 on, the transmit rate is read directly; earlier releases return the
            // overall link speed in its place.
            if (this.capabilities.isAndroid10OrLater()) {
                return Integer.valueOf(connectionInfo.getTxLinkSpeedMbps());
            }
            return Integer.valueOf(connectionInfo.getLinkSpeed());
        }
        return null;
    }

    @Override
    public final Integer getSignalLevel() {
        if (getConnectionInfo() != null) {
            // The RSSI is bucketed into five levels, 0 to 4.
            return Integer.valueOf(WifiManager.calculateSignalLevel(getRssi().intValue(), 5));
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getScanFrequency() {
        ScanResult currentScanResult = getCurrentScanResult();
        if (currentScanResult == null || !this.capabilities.isMarshmallowOrLater()) {
            return null;
        }
        return Integer.valueOf(currentScanResult.frequency);
    }

    @Override
    @SuppressLint("NewApi")
    public final Integer getFrequency() {
        WifiInfo connectionInfo = getConnectionInfo();
        // Connection frequency comes from WifiInfo, while getScanFrequency reads it from the
        // matched scan entry under a Marshmallow gate.
        if (connectionInfo == null || !this.capabilities.isLollipopOrLater()) {
            return null;
        }
        return Integer.valueOf(connectionInfo.getFrequency());
    }

    @Override
    public final String getBssid() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            return connectionInfo.getBSSID();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public final WifiInfo getConnectionInfo() {
        // Because getBssid also goes through here, a false isDenied() leaves getCurrentScanResult
        // with a null BSSID and therefore no match.
        if (this.permissionChecker.isDenied()) {
            WifiManager manager = this.wifiManager;
            if (manager != null) {
                return manager.getConnectionInfo();
            }
        }
        return null;
    }

    @Override
    public final String getConnectionInfoString() {
        WifiInfo connectionInfo = getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }
        // Returns WifiInfo's own text form without selecting any fields.
        return connectionInfo.toString();
    }

    // Scan result whose BSSID matches the connected access point.
    @SuppressLint("MissingPermission")
    public final ScanResult getCurrentScanResult() {
        List<ScanResult> list;
        ScanResult scanResult = null;
        try {
            WifiManager manager = this.wifiManager;
            if (manager != null) {
                // A SecurityException from these calls is caught below and reported as null.
                list = manager.getScanResults();
            } else {
                list = null;
            }
            // With a null BSSID no entry can match, since equals(null) is false, so the result is
            // null.
            String bssid = getBssid();
            if (list != null) {
                Iterator<ScanResult> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ScanResult next = it.next();
                    // The first entry with an equal BSSID wins; later entries with the same BSSID
                    // are ignored.
                    if (next.BSSID.equals(bssid)) {
                        scanResult = next;
                        break;
                    }
                }
            }
            return scanResult;
        } catch (SecurityException unused) {
            return null;
        }
    }
}
