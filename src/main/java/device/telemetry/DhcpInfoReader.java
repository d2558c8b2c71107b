/*
 * Reads DHCP lease fields for the Wi-Fi connection from WifiManager and returns each as a boxed
 * Integer. Every getter fetches a fresh DhcpInfo through one gated helper, so any of them is null
 * whenever that helper yields nothing.
 */
package device.telemetry;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.status.StatusFlags;

public final class DhcpInfoReader implements DhcpInfoProvider {
    public final WifiManager wifiManager;
    public final StatusFlags permissionChecker;

    public DhcpInfoReader(WifiManager wifiManager, StatusFlags permissionChecker) {
        this.wifiManager = wifiManager;
        this.permissionChecker = permissionChecker;
    }

    @Override
    public final Integer getIpAddress() {
        // Each getter calls getDhcpInfo separately, so two fields read in sequence come from
        // separate queries.
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        // The address fields are passed through as the raw ints DhcpInfo holds, with no conversion
        // to dotted notation.
        return Integer.valueOf(dhcpInfo.ipAddress);
    }

    @Override
    public final Integer getNetmask() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.netmask);
    }

    @Override
    public final Integer getLeaseDuration() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.leaseDuration);
    }

    @Override
    public final Integer getGateway() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.gateway);
    }

    @Override
    public final Integer getDns2() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.dns2);
    }

    @Override
    public final Integer getDns1() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.dns1);
    }

    @Override
    public final Integer getServerAddress() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        return Integer.valueOf(dhcpInfo.serverAddress);
    }

    @SuppressLint("MissingPermission")
    public final DhcpInfo getDhcpInfo() {
        // WifiManager is queried only when permissionChecker.isDenied() returns true and a manager
        // was supplied; in every other case the getters return null.
        if (this.permissionChecker.isDenied()) {
            WifiManager wifiManager = this.wifiManager;
            if (wifiManager != null) {
                return wifiManager.getDhcpInfo();
            }
        }
        return null;
    }
}
