/*
 * Reports the time since the bandwidth test's startTime to its TimedMetric superclass, reading
 * startTime afresh on every call.
 */
package app.network3;

import android.os.SystemClock;

import network.TestMetrics;
import util.TimedMetric;

public final class ElapsedTimeSupplier extends TimedMetric {
    public final BandwidthTest test;

    public ElapsedTimeSupplier(BandwidthTest bandwidthTest, TestMetrics testMetrics) {
        super(testMetrics);
        this.test = bandwidthTest;
    }

    @Override
    public final long getElapsedMillis() {
        BandwidthTest bandwidthTest = this.test;
        long startTime = bandwidthTest.startTime;
        // While startTime is still 0 this returns the raw elapsedRealtime, the time since boot.
        return SystemClock.elapsedRealtime() - startTime;
    }
}
