/*
 * Receives DNS lookup outcomes for a bandwidth test: a resolved IP and host are stored on the
 * test's LatencyResult and logged, and a failure only logs an error event.
 */
package app.network3;

import app.net.DnsListener;
import app.speedtest.LatencyResult;

public final class IpHostListener implements DnsListener {
    public final BandwidthTest test;

    public IpHostListener(BandwidthTest bandwidthTest) {
        this.test = bandwidthTest;
    }

    @Override
    public final void onFailure() {
        this.test.logEvent("IP_HOST_ERROR", null);
    }

    @Override
    public final void onResolved(String ip, String host) {
        BandwidthTest bandwidthTest = this.test;
        LatencyResult latencyResult = bandwidthTest.result;
        latencyResult.ipAddress = ip;
        latencyResult.hostName = host;
        // Both values are stored before the event is logged, so they are already set when
        // IP_HOST_DETECTED is recorded.
        bandwidthTest.logEvent("IP_HOST_DETECTED", null);
    }
}
