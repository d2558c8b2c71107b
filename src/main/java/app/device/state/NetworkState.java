/*
 * Answers questions about the current network's transports and capabilities by fetching
 * NetworkCapabilities through getActiveCapabilities on every call and testing one platform
 * constant. Each wrapper pairs a minimum SDK level with that constant. The answer is null, meaning
 * unknown, when the device is below that level, the network-state permission is missing, there is
 * no ConnectivityManager, or no capabilities are found. getCapabilityList alone reads the
 * capabilities given to the constructor.
 */
package app.device.state;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.device2.DeviceSdk;
import app.network.CellularConnectedTriggerType;
import app.permissions.PermissionChecker;

import java.util.Arrays;

/**
 * Lint's permission and API warnings are silenced; the runtime permission and SDK checks below do
 * the guarding.
 */
@SuppressLint({"MissingPermission", "NewApi"})
public final class NetworkState
        implements CellularConnectedTriggerType {
    public final ConnectivityManager connectivityManager;
    public final PermissionChecker permissions;
    public final DeviceSdk sdkChecker;
    // Only getCapabilityList reads this; it need not match the network that getActiveCapabilities
    // finds.
    public final NetworkCapabilities capabilities;

    public NetworkState(ConnectivityManager connectivityManager, PermissionChecker permissions, DeviceSdk sdkChecker, NetworkCapabilities networkCapabilities) {
        super();
        this.connectivityManager = connectivityManager;
        this.permissions = permissions;
        this.sdkChecker = sdkChecker;
        this.capabilities = networkCapabilities;
    }

    public final Boolean hasTransport(int minSdk, int transport) {
        // Compared against the raw SDK int, so hasTransport(27, 6) on API 26 returns null without
        // querying ConnectivityManager.
        if (sdkChecker.getSdkInt() < minSdk) {
            return null;
        }
        NetworkCapabilities networkCapabilities = getActiveCapabilities();
        return networkCapabilities != null ? networkCapabilities.hasTransport(transport) : null;
    }

    // On API 21/22 the first connected network is used, newer versions use the active network
    public final NetworkCapabilities getActiveCapabilities() {
        // Without the permission every wrapper reports null, even on a new enough SDK.
        if (!permissions.hasNetworkStatePermission()) {
            return null;
        }
        if (connectivityManager == null) {
            return null;
        }
        if (sdkChecker.getSdkInt() == 21 || sdkChecker.getSdkInt() == 22) {
            // Networks with no NetworkInfo or not connected are skipped; the first connected one
            // wins.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo == null
                        || !networkInfo.isConnected()) continue;
                return connectivityManager.getNetworkCapabilities(network);
            }
        }
        // API 21 or 22 with no connected network falls through to here and gets null, as does any
        // level for which isMarshmallowOrLater is false.
        if (!sdkChecker.isMarshmallowOrLater()) return null;
        // Whatever getNetworkCapabilities returns for the active network, null included, is passed
        // on unchanged.
        return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
    }

    // n is the minimum SDK level and n2 the capability constant tested.
    public final Boolean hasCapability(int n, int n2) {
        if (sdkChecker.getSdkInt() < n) {
            return null;
        }
        NetworkCapabilities networkCapabilities = getActiveCapabilities();
        return networkCapabilities != null ? networkCapabilities.hasCapability(n2) : null;
    }

    @Override
    public final Integer getLinkDownstreamBandwidthKbps() {
        NetworkCapabilities networkCapabilities = getActiveCapabilities();
        return networkCapabilities != null ? networkCapabilities.getLinkDownstreamBandwidthKbps() : null;
    }

    @Override
    public final String getCapabilityList() {
        // Formats the constructor's capabilities with spaces stripped, e.g. [12, 16] becomes
        // [12,16]; null unless isAndroid12OrLater is true.
        return sdkChecker.isAndroid12OrLater() ? Arrays.toString(capabilities.getCapabilities()).replaceAll(" ", "") : null;
    }

    @Override
    public final Integer getLinkUpstreamBandwidthKbps() {
        NetworkCapabilities networkCapabilities = getActiveCapabilities();
        return networkCapabilities != null ? networkCapabilities.getLinkUpstreamBandwidthKbps() : null;
    }

    @Override
    public final Boolean hasCapabilityDun() {
        // Each wrapper from here on passes a minimum SDK level, then the platform constant for the
        // capability or transport in its name. API levels below the first number give null, not
        // false.
        return hasCapability(21, 2);
    }

    @Override
    public final Boolean hasTransportLowpan() {
        return hasTransport(27, 6);
    }

    @Override
    public final Boolean hasCapabilityHeadUnit() {
        return hasCapability(31, 32);
    }

    @Override
    public final Boolean hasTransportVpn() {
        return hasTransport(21, 4);
    }

    @Override
    public final Boolean hasCapabilityNotSuspended() {
        // Needs API 28, so devices on 21 to 27 get null here.
        return hasCapability(28, 21);
    }

    @Override
    public final Boolean hasTransportEthernet() {
        return hasTransport(21, 3);
    }

    @Override
    public final Boolean hasCapabilityNotCongested() {
        return hasCapability(28, 20);
    }

    @Override
    public final Boolean hasCapabilitySupl() {
        return hasCapability(21, 1);
    }

    @Override
    public final Boolean hasCapabilityNotRoaming() {
        return hasCapability(28, 18);
    }

    @Override
    public final Boolean hasCapabilityRcs() {
        return hasCapability(21, 8);
    }

    @Override
    public final Boolean hasCapabilityXcap() {
        return hasCapability(21, 9);
    }

    @Override
    public final Boolean hasCapabilityFota() {
        return hasCapability(21, 3);
    }

    @Override
    public final Boolean hasTransportWifiAware() {
        return hasTransport(26, 5);
    }

    @Override
    public final Boolean hasCapabilityForeground() {
        return hasCapability(28, 19);
    }

    @Override
    public final Boolean hasCapabilityNotMetered() {
        return hasCapability(21, 11);
    }

    @Override
    public final Boolean hasCapabilityMms() {
        return hasCapability(21, 0);
    }

    @Override
    public final Boolean hasCapabilityEims() {
        return hasCapability(21, 10);
    }

    @Override
    public final Boolean hasTransportBluetooth() {
        return hasTransport(21, 2);
    }

    @Override
    public final Boolean hasCapabilityWifiP2p() {
        return hasCapability(21, 6);
    }

    @Override
    public final Boolean hasCapabilityIms() {
        return hasCapability(21, 4);
    }

    @Override
    public final Boolean hasTransportCellular() {
        return hasTransport(21, 0);
    }

    @Override
    public final Boolean hasCapabilityIa() {
        return hasCapability(21, 7);
    }

    @Override
    public final Boolean hasCapabilityNotVpn() {
        return hasCapability(21, 15);
    }

    @Override
    public final Boolean hasTransportWifi() {
        return hasTransport(21, 1);
    }

    @Override
    public final Boolean hasCapabilityEnterprise() {
        return hasCapability(31, 29);
    }

    @Override
    public final Boolean hasCapabilityNotRestricted() {
        return hasCapability(21, 13);
    }

    @Override
    public final Boolean hasCapabilityInternet() {
        return hasCapability(21, 12);
    }

    @Override
    public final Boolean hasCapabilityValidated() {
        // Needs API 23; on 21 and 22 it returns null before any network scan.
        return hasCapability(23, 16);
    }

    @Override
    public final Boolean hasCapabilityCbs() {
        return hasCapability(21, 5);
    }

    @Override
    public final Boolean hasCapabilityCaptivePortal() {
        return hasCapability(23, 17);
    }

    @Override
    public final Boolean hasCapabilityTrusted() {
        return hasCapability(21, 14);
    }
}
