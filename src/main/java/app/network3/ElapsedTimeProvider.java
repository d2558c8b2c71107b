/*
 * Supplies its superclass with the milliseconds elapsed since the bandwidth test's startTime,
 * reading startTime on each call so later changes are seen.
 */
package app.network3;

import android.os.SystemClock;

import network.TestMetrics;
import util.MapViewState;

public final class ElapsedTimeProvider extends MapViewState {
    public final BandwidthTest test;

    public ElapsedTimeProvider(BandwidthTest bandwidthTest, TestMetrics testMetrics) {
        super(testMetrics);
        this.test = bandwidthTest;
    }

    @Override
    public final long getElapsedMillis() {
        BandwidthTest bandwidthTest = this.test;
        long startTime = bandwidthTest.startTime;
        // Example: startTime 5000 and elapsedRealtime 7250 give 2250.
        return SystemClock.elapsedRealtime() - startTime;
    }
}
